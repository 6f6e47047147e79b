/*
 * Stands in for the AMap search SDK's place search (com.amap.api.services.poisearch.PoiSearch,
 * search 6.9.2), which asks an AMap server. A Robolectric shadow that answers searchPOIAsyn on the
 * main thread from the server stand-in's boxes: each box whose serial number or address contains
 * the query text is a place (title = address, snippet = serial), paged by the query's page size and
 * number (1-based, as the SDK keeps it); code 1000 (success), with an empty list when nothing matches.
 */
package cn.dalvovia.smartgj.stub;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PoiSearch.class)
public class FakePoiSearch {

    private PoiSearch.Query query;
    private PoiSearch.OnPoiSearchListener listener;

    @Implementation
    protected void __constructor__(Context context, PoiSearch.Query query) {
        this.query = query;
    }

    @Implementation
    protected void setOnPoiSearchListener(PoiSearch.OnPoiSearchListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void searchPOIAsyn() {
        ArrayList<PoiItem> found = new ArrayList<>();
        String text = query.getQueryString();
        StubData data = StubServer.data();
        if (data != null) {
            synchronized (data) {
                for (StubData.Box b : data.boxes) {
                    if (b.serialNo.contains(text) || (b.location != null && b.location.contains(text))) {
                        found.add(new PoiItem(String.valueOf(b.id), new LatLonPoint(b.latitude, b.longitude), b.location, b.serialNo));
                    }
                }
            }
        }
        int size = query.getPageSize();
        int from = Math.min(found.size(), (query.getPageNum() - 1) * size);
        ArrayList<PoiItem> page = new ArrayList<>(found.subList(from, Math.min(found.size(), from + size)));
        PoiResult result = PoiResult.createPagedResult(query, null, null, null, size, (found.size() + size - 1) / size, page);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onPoiSearched(result, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }
}
