/*
 * Declares an empty public class with no fields, methods or base class.
 */
package net.pellato.android.duxue.module.mine.growthfile.adapter;

public class AddGrowthFileClassfyAdapter {
}
