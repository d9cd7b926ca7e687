/*
 * Shows a loan's attachment images split into four grids, each fed by its own list and adapter,
 * and opens a tapped image full screen. onCreateView inflates the layout, creates one ImageLoader
 * over the shared request queue, and wires each grid to its adapter and to this fragment as click
 * listener. Data arrives later through dataChanged as a JSON array string. Its entries are sorted
 * by their "type" value into the four lists, the adapters are told to redraw, and sections with no
 * entries are hidden. Every image address is the static ProjectDetails1Fragment.imgUrl prefix
 * followed by an entry's "url" value.
 */
package com.rensafen.zhonghengbao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.activity.PhotoViewActivity;
import com.rensafen.zhonghengbao.base.BaseApplication;
import com.rensafen.zhonghengbao.util.JsonUtil;
import com.rensafen.zhonghengbao.util.L;
import com.rensafen.zhonghengbao.volley.toolbox.BitmapCache;
import com.rensafen.zhonghengbao.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 项目详情页-借款详情-3
 */
public class ProjectDetails1_3Fragment extends Fragment implements ProjectDetails1Fragment.OnDataChanged, AdapterView.OnItemClickListener {
    private LinearLayout ll_nodata;
    private LinearLayout ll_content1;
    private LinearLayout ll_content2;
    private LinearLayout ll_content3;
    private LinearLayout ll_content4;
    private ScrollView sv_content;

    private GridView mGridView1;
    private GridView mGridView2;
    private GridView mGridView3;
    private GridView mGridView4;

    /**
     * Entries for the four grids, one map of string fields per JSON object; the adapters read
     * "url" and "name" from them. Each list belongs to the adapter of the same number and is
     * filled only by dataChanged.
     */
    private List<Map<String, String>> mDataList1 = new ArrayList<Map<String, String>>();
    private List<Map<String, String>> mDataList2 = new ArrayList<Map<String, String>>();
    private List<Map<String, String>> mDataList3 = new ArrayList<Map<String, String>>();
    private List<Map<String, String>> mDataList4 = new ArrayList<Map<String, String>>();

    /**
     * Shared by all four adapters; created in onCreateView before any adapter is attached, so
     * every getView call finds it set.
     */
    private ImageLoader mImageLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_project_details1_3, container, false);
        mImageLoader = new ImageLoader(BaseApplication.mRequestQueue,
                new BitmapCache());
        // initView must run before the adapters and listeners are attached, since it assigns the
        // grid fields used on the following lines.
        initView(v);

        mGridView1.setAdapter(new MyGridViewAdapter1());
        mGridView2.setAdapter(new MyGridViewAdapter2());
        mGridView3.setAdapter(new MyGridViewAdapter3());
        mGridView4.setAdapter(new MyGridViewAdapter4());

        // One listener serves all four grids; onItemClick tells them apart by the grid's view id.
        mGridView1.setOnItemClickListener(this);
        mGridView2.setOnItemClickListener(this);
        mGridView3.setOnItemClickListener(this);
        mGridView4.setOnItemClickListener(this);
        return v;
    }

    private void initView(View view) {
        ll_nodata = (LinearLayout) view.findViewById(R.id.ll_nodata);
        sv_content = (ScrollView) view.findViewById(R.id.sv_content);

        ll_content1 = (LinearLayout) view.findViewById(R.id.ll_content1);
        ll_content2 = (LinearLayout) view.findViewById(R.id.ll_content2);
        ll_content3 = (LinearLayout) view.findViewById(R.id.ll_content3);
        ll_content4 = (LinearLayout) view.findViewById(R.id.ll_content4);

        mGridView1 = (GridView) view.findViewById(R.id.gridView1);
        mGridView2 = (GridView) view.findViewById(R.id.gridView2);
        mGridView3 = (GridView) view.findViewById(R.id.gridView3);
        mGridView4 = (GridView) view.findViewById(R.id.gridView4);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), PhotoViewActivity.class);
        L.e(position + "==" + id);
        // The grid's id picks the list that position indexes, so position 2 in gridView3 opens
        // mDataList3's third entry. An id outside the four cases leaves the intent without a "url"
        // extra, and the activity still starts.
        switch (parent.getId()) {
            case R.id.gridView1:
                intent.putExtra("url", ProjectDetails1Fragment.imgUrl + mDataList1.get(position).get("url"));
                break;
            case R.id.gridView2:
                intent.putExtra("url", ProjectDetails1Fragment.imgUrl + mDataList2.get(position).get("url"));
                break;
            case R.id.gridView3:
                intent.putExtra("url", ProjectDetails1Fragment.imgUrl + mDataList3.get(position).get("url"));
                break;
            case R.id.gridView4:
                intent.putExtra("url", ProjectDetails1Fragment.imgUrl + mDataList4.get(position).get("url"));
                break;
        }
        startActivity(intent);
    }


    /**
     * The four adapters differ only in which list they read and, for this first one, in the extra
     * arguments to mImageLoader.get. getItem and getItemId both return the position itself.
     */
    class MyGridViewAdapter1 extends BaseAdapter {

        @Override
        public int getCount() {
            return mDataList1.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and looks up the child views only for a new cell; a recycled convertView
            // already carries its ViewHolder as its tag, which the line after this block reads
            // back.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.zhb_inflate_gridview_item, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.textView = (TextView) convertView.findViewById(R.id.textView1);
                convertView.setTag(holder);
            }
            holder = (ViewHolder) convertView.getTag();

            // ic_default2 is given both as the image shown while loading and as the image shown on
            // error.
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.imageView, R.mipmap.ic_default2, R.mipmap.ic_default2);
            // Only this adapter passes 500 and 300 as extra arguments to get; the other three
            // adapters call the two-argument form.
            mImageLoader.get(ProjectDetails1Fragment.imgUrl + mDataList1.get(position).get("url"), listener, 500, 300);
            holder.textView.setText(mDataList1.get(position).get("name"));
            return convertView;
        }

        class ViewHolder {
            private ImageView imageView;
            private TextView textView;

        }
    }

    class MyGridViewAdapter2 extends BaseAdapter {

        @Override
        public int getCount() {
            return mDataList2.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.zhb_inflate_gridview_item, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.textView = (TextView) convertView.findViewById(R.id.textView1);
                convertView.setTag(holder);
            }
            holder = (ViewHolder) convertView.getTag();
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.imageView, R.mipmap.ic_default2, R.mipmap.ic_default2);
            mImageLoader.get(ProjectDetails1Fragment.imgUrl + mDataList2.get(position).get("url"), listener);
            holder.textView.setText(mDataList2.get(position).get("name"));
            return convertView;
        }

        class ViewHolder {
            private ImageView imageView;
            private TextView textView;

        }
    }

    class MyGridViewAdapter3 extends BaseAdapter {

        @Override
        public int getCount() {
            return mDataList3.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.zhb_inflate_gridview_item, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.textView = (TextView) convertView.findViewById(R.id.textView1);
                convertView.setTag(holder);
            }
            holder = (ViewHolder) convertView.getTag();
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.imageView, R.mipmap.ic_default2, R.mipmap.ic_default2);
            mImageLoader.get(ProjectDetails1Fragment.imgUrl + mDataList3.get(position).get("url"), listener);
            holder.textView.setText(mDataList3.get(position).get("name"));
            return convertView;
        }

        class ViewHolder {
            private ImageView imageView;
            private TextView textView;

        }
    }

    class MyGridViewAdapter4 extends BaseAdapter {

        @Override
        public int getCount() {
            return mDataList4.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.zhb_inflate_gridview_item, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.textView = (TextView) convertView.findViewById(R.id.textView1);
                convertView.setTag(holder);
            }
            holder = (ViewHolder) convertView.getTag();
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.imageView, R.mipmap.ic_default2, R.mipmap.ic_default2);
            mImageLoader.get(ProjectDetails1Fragment.imgUrl + mDataList4.get(position).get("url"), listener);
            holder.textView.setText(mDataList4.get(position).get("name"));
            return convertView;
        }

        class ViewHolder {
            private ImageView imageView;
            private TextView textView;

        }
    }

    /**
     * Receives a JSON array string from ProjectDetails1Fragment through OnDataChanged. It touches
     * views and adapters set in onCreateView, so that must have run first. A JSONException is
     * caught and printed, leaving any entries added before the bad one in place with no adapter
     * notified.
     */
    @Override
    public void dataChanged(String data) {
        try {
            JSONArray jsonArray = new JSONArray(data);
            // An empty array shows the no-data panel instead of the scroll view; the four sections
            // are then left as they are.
            if (jsonArray.length() == 0) {
                ll_nodata.setVisibility(View.VISIBLE);
                sv_content.setVisibility(View.GONE);
            } else {
                // Sort each entry into its grid by its "type"
                for (int i = 0; i < jsonArray.length(); i++) {
                    Map<String, String> map = JsonUtil.toMap(jsonArray.getJSONObject(i));
                    // A type other than "1" to "4" matches no case and the entry is dropped. The
                    // lists are appended to and never cleared here, so a second call adds to the
                    // first call's entries.
                    switch (map.get("type")) {
                        case "1":
                            mDataList1.add(map);
                            break;
                        case "2":
                            mDataList2.add(map);
                            break;
                        case "3":
                            mDataList3.add(map);
                            break;
                        case "4":
                            mDataList4.add(map);
                            break;
                    }
                }
                ((BaseAdapter) mGridView1.getAdapter()).notifyDataSetChanged();
                ((BaseAdapter) mGridView2.getAdapter()).notifyDataSetChanged();
                ((BaseAdapter) mGridView3.getAdapter()).notifyDataSetChanged();
                ((BaseAdapter) mGridView4.getAdapter()).notifyDataSetChanged();
                // Hides each section whose list ended up empty; for example, entries typed only
                // "1" and "3" leave sections 2 and 4 hidden. Nothing here makes a hidden section
                // visible again.
                if (mDataList1.size() == 0) {
                    ll_content1.setVisibility(View.GONE);
                }
                if (mDataList2.size() == 0) {
                    ll_content2.setVisibility(View.GONE);
                }
                if (mDataList3.size() == 0) {
                    ll_content3.setVisibility(View.GONE);
                }
                if (mDataList4.size() == 0) {
                    ll_content4.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
