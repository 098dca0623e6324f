package com.igaworks.adpopcorn;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the IGAWorks offerwall (an ad service, not rebuilt): opening it only says that
 * the ad service is not available in this build.
 */
public class IgawAdpopcorn {

    /**
     * Only shows a toast; the IGAWorks SDK opens its offerwall screen here.
     */
    public static void openOfferWall(Context context) {
        Toast.makeText(context, "광고 서비스를 사용할 수 없습니다.", Toast.LENGTH_SHORT).show();
    }
}
