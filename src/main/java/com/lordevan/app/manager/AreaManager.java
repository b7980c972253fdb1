/*
 * Two steps for province and city data. areaList fetches the flat area list, stores it on the
 * given User, then passes it to the callback. trimArea splits such a flat list into provinces and
 * per-province city lists. The two output lists share indices.
 */
package com.lordevan.app.manager;

import android.app.Activity;

import com.lordevan.app.User;
import com.lordevan.app.api.API;
import com.lordevan.app.api.response.AreaListResponse;
import com.lordevan.app.api.vo.AreaVO;
import com.lordevan.app.callback.APICallback;
import com.lordevan.app.network.HError;
import com.lordevan.app.network.callback.ResponseListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 省市数据
 */
public class AreaManager {

    /**
     * 从服务器取地区列表, 缓存到 User 后回调
     */
    public static void areaList(Activity context, final User user, final APICallback<List<AreaVO>> callback) {
        API.areaList(context, new ResponseListener<AreaListResponse>() {
            @Override
            public void onSuccess(AreaListResponse response) {
                // Null data becomes an empty list, so neither the cache nor the callback ever sees
                // null.
                List<AreaVO> list = response.getData() == null ? new ArrayList<AreaVO>() : response.getData();
                user.setAreaList(list);
                callback.success(list);
            }

            @Override
            public void onError(HError e) {
                // The default handler shows the error toast before the callback hears of the
                // failure.
                super.onError(e);
                callback.failed(e);
            }
        });
    }

    /**
     * 分出省 (F_ParentId 为空或不指向列表中的地区) 和各省下的市 (F_ParentId == 省的 F_Id), 两个列表下标对应
     */
    public static void trimArea(List<AreaVO> all, List<AreaVO> parents, List<List<AreaVO>> children) {
        // Outputs are cleared first, so any earlier content is dropped; a null input leaves both
        // empty.
        parents.clear();
        children.clear();
        if (all == null) return;
        // Set of every F_Id, so the parent check is a constant-time lookup.
        Set<String> ids = new HashSet<>();
        for (AreaVO vo : all) ids.add(vo.getF_Id());
        for (AreaVO vo : all) {
            // Example: A(id "1", parent ""), B(id "2", parent "1"), C(id "3", parent "9"). Since
            // "9" is not in the list, the parents are [A, C].
            if (vo.getF_ParentId() == null || vo.getF_ParentId().isEmpty() || !ids.contains(vo.getF_ParentId()))
                parents.add(vo);
        }
        // One city list per parent, in parent order. For the example above, children is [[B], []].
        for (AreaVO parent : parents) {
            List<AreaVO> cities = new ArrayList<>();
            for (AreaVO vo : all) {
                // A parent with a null F_Id gets an empty list, which still keeps the indices
                // aligned. Only direct children are collected.
                if (parent.getF_Id() != null && parent.getF_Id().equals(vo.getF_ParentId())) cities.add(vo);
            }
            children.add(cities);
        }
    }
}
