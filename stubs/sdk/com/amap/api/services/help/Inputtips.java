// Stand-in for the AMap search SDK's Inputtips: suggests the places of the stand-in table whose name or address holds the keyword; answers on the main thread.
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        Places.post(() -> {
            List<Tip> tips = new ArrayList<Tip>();
            boolean valid = !query.keyword.isEmpty();
            for (PoiItem p : Places.all()) {
                if (valid && (!query.cityLimit || Places.inCity(p, query.city)) && Places.matches(p, query.keyword)) {
                    tips.add(new Tip(p));
                }
            }
            if (listener != null) {
                listener.onGetInputtips(tips, valid
                        ? AMapException.CODE_AMAP_SUCCESS : AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
            }
        });
    }
}
