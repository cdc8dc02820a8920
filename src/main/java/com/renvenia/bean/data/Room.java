package com.renvenia.bean.data;

/**
 * A chat room, as the chat client reports it when it is created.
 */
public class Room {
}
