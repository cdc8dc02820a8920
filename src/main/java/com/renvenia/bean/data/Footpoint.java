package com.renvenia.bean.data;

/**
 * A footprint handed between screens; only its class loader is used to read extras.
 */
public class Footpoint {
}
