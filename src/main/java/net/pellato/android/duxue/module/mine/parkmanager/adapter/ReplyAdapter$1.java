/*
 * Declares an empty package-private class with no fields or methods.
 */
package net.pellato.android.duxue.module.mine.parkmanager.adapter;

class ReplyAdapter$1 {}
