/*
 * Adapts a caller-owned list to a list view. Each row is inflated once, its ViewHolder is stored
 * as the view tag, and rows are reused. The subclass's onBindData fills the row. add, addAll and
 * clear change the list under mLock, then notify outside it through the overridden
 * notifyDataSetChanged. That method also calls the NotifiCallBack.
 */
package com.torvidor.common.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Collection;
import java.util.List;

/**
 * A list adapter over one row layout; subclasses fill each row in onBindData. Every data change
 * is announced to the NotifiCallBack, if set.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * The caller's list itself, not a copy, so changes made directly to it show only after
     * notifyDataSetChanged.
     */
    private final List<T> objects;
    private final int layoutId;
    /**
     * Held only around changes to the list; reads such as getCount don't take it.
     */
    private final Object mLock = new Object();
    private IcommonAdapterNotifiCallBack notifiCallBack;

    public CommonAdapter(Context context, List<T> objects, int layoutId) {
        this.inflater = LayoutInflater.from(context);
        this.objects = objects;
        this.layoutId = layoutId;
    }

    protected abstract void onBindData(ViewHolder holder, T item, int position, ViewGroup parent);

    public void setNotifiCallBack(IcommonAdapterNotifiCallBack notifiCallBack) {
        this.notifiCallBack = notifiCallBack;
    }

    public List<T> getObjects() {
        return objects;
    }

    public void add(T item) {
        synchronized (mLock) {
            objects.add(item);
        }
        // Notifies outside the lock, so listeners and the callback run without holding mLock.
        notifyDataSetChanged();
    }

    /**
     * Appends the items; use clear(false) first to replace.
     */
    public void addAll(Collection<? extends T> items) {
        synchronized (mLock) {
            objects.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * With false nothing is announced; e.g. clear(false) then addAll gives one notification, not
     * two.
     */
    public void clear(boolean notify) {
        synchronized (mLock) {
            objects.clear();
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Runs after every notification, including those from add, addAll and clear(true).
        if (notifiCallBack != null) {
            notifiCallBack.callNotifi();
        }
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public T getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view is reused only if its tag is a ViewHolder; otherwise a new row is
        // inflated.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            // Inflated against parent without attaching, so the layout's params apply while the
            // list still adds the row.
            convertView = inflater.inflate(layoutId, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        onBindData(holder, getItem(position), position, parent);
        return convertView;
    }

    /**
     * Caches the row's views by id.
     */
    public static class ViewHolder {
        private final View itemView;
        private final SparseArray<View> views = new SparseArray<>();

        ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public View find(int viewId) {
            View view = views.get(viewId);
            // A lookup that found nothing is stored as null and looked up again on the next call.
            if (view == null) {
                view = itemView.findViewById(viewId);
                views.put(viewId, view);
            }
            return view;
        }

        public void setText(int viewId, CharSequence text) {
            ((TextView) find(viewId)).setText(text);
        }
    }
}
