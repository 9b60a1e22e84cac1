/*
 * Maps a numeric level to one of a fixed set of volume images and sets it on an ImageView. The
 * double is cast to int, which truncates toward zero, before the level is matched.
 */
package com.zenratro.expert.utils;

import android.widget.ImageView;

import com.zenratro.killer.whale.R;

public class WXVolumeUtils {

    /**
     * Levels 0 to 24 map to volume_01 to volume_25, each one image higher than the level. For
     * example 3.9 truncates to 3 and shows volume_04, and -0.5 truncates to 0 and shows volume_01.
     */
    public static void updateDisplay(ImageView mImageViewVum, double signalEMA ){
        // Java casts NaN to 0 and very large values to Integer.MAX_VALUE, so NaN shows the first
        // image and large values fall to the default.
        switch ((int)signalEMA){
            case 0 :
                mImageViewVum.setImageResource(R.drawable.volume_01);
                break;
            case 1 :
                mImageViewVum.setImageResource(R.drawable.volume_02);
                break;
            case 2 :
                mImageViewVum.setImageResource(R.drawable.volume_03);
                break;
            case 3 :
                mImageViewVum.setImageResource(R.drawable.volume_04);
                break;
            case 4 :
                mImageViewVum.setImageResource(R.drawable.volume_05);
                break;
            case 5 :
                mImageViewVum.setImageResource(R.drawable.volume_06);
                break;
            case 6 :
                mImageViewVum.setImageResource(R.drawable.volume_07);
                break;
            case 7 :
                mImageViewVum.setImageResource(R.drawable.volume_08);
                break;
            case 8 :
                mImageViewVum.setImageResource(R.drawable.volume_09);
                break;
            case 9 :
                mImageViewVum.setImageResource(R.drawable.volume_10);
                break;
            case 10 :
                mImageViewVum.setImageResource(R.drawable.volume_11);
                break;
            case 11 :
                mImageViewVum.setImageResource(R.drawable.volume_12);
                break;
            case 12 :
                mImageViewVum.setImageResource(R.drawable.volume_13);
                break;
            case 13 :
                mImageViewVum.setImageResource(R.drawable.volume_14);
                break;
            case 14 :
                mImageViewVum.setImageResource(R.drawable.volume_15);
                break;
            case 15 :
                mImageViewVum.setImageResource(R.drawable.volume_16);
                break;
            case 16 :
                mImageViewVum.setImageResource(R.drawable.volume_17);
                break;
            case 17 :
                mImageViewVum.setImageResource(R.drawable.volume_18);
                break;
            case 18 :
                mImageViewVum.setImageResource(R.drawable.volume_19);
                break;
            case 19 :
                mImageViewVum.setImageResource(R.drawable.volume_20);
                break;
            case 20 :
                mImageViewVum.setImageResource(R.drawable.volume_21);
                break;
            case 21 :
                mImageViewVum.setImageResource(R.drawable.volume_22);
                break;
            case 22 :
                mImageViewVum.setImageResource(R.drawable.volume_23);
                break;
            case 23 :
                mImageViewVum.setImageResource(R.drawable.volume_24);
                break;
            case 24 :
                mImageViewVum.setImageResource(R.drawable.volume_25);
                break;
            // Levels above 24 and negative levels of -1 or less, such as -1.2, show the top image
            // volume_25.
            default:
                mImageViewVum.setImageResource(R.drawable.volume_25);
                break;
        }

    }

    /**
     * A coarser nine-step scale. Levels 0 and 1 share ex_volume1, and 2 to 7 show ex_volume2 to
     * ex_volume7.
     */
    public static void updateExpertDisplay(ImageView mImageViewVum, double signalEMA ){
        switch ((int)signalEMA){
            case 0 :
                mImageViewVum.setImageResource(R.drawable.ex_volume1);
                break;
            case 1 :
                mImageViewVum.setImageResource(R.drawable.ex_volume1);
                break;
            case 2 :
                mImageViewVum.setImageResource(R.drawable.ex_volume2);
                break;
            case 3 :
                mImageViewVum.setImageResource(R.drawable.ex_volume3);
                break;
            case 4 :
                mImageViewVum.setImageResource(R.drawable.ex_volume4);
                break;
            case 5 :
                mImageViewVum.setImageResource(R.drawable.ex_volume5);
                break;
            case 6 :
                mImageViewVum.setImageResource(R.drawable.ex_volume6);
                break;
            case 7 :
                mImageViewVum.setImageResource(R.drawable.ex_volume7);
                break;
            // Level 8 shows shengying8, the top image of this scale.
            case 8 :
                mImageViewVum.setImageResource(R.drawable.shengying8);
                break;
            // Levels above 8 and negative levels of -1 or less also show the top image,
            // shengying8.
            default:
                mImageViewVum.setImageResource(R.drawable.shengying8);
                break;
        }

    }
}
