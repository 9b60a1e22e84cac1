package com.zenratro.expert.adapter;

/**
 * The adapter of the picked-photo grids of ClientVoiceActivity and SmsReturnActivity, which only declare it.
 */
public class SelectedImageGridAdapter {
}
