package net.pellato.android.duxue.entity.response;

import java.io.Serializable;

/**
 * A timeline page, of the same shape as the user timeline ("footpoints").
 */
public class FootprintsHomeTimeLineResponse extends FootprintsUserTimelineResponse implements Serializable {
}
