/*
 * A footprint message list, empty rather than null on creation.
 */
package com.renvenia.bean.data;

import java.util.ArrayList;
import java.util.List;

public class FootpointMessages {
    public List<FootpointMessage> messages = new ArrayList<FootpointMessage>();
}
