/*
 * Abstract base for an adapter that supplies pages to a paging container. Subclasses report the
 * page count, match views to page objects, handle the page lifecycle calls (startUpdate,
 * setCurrentItem, destroyItem, finishUpdate) and save or restore their state. Changes reach one
 * directly set observer plus any observers registered on observable.
 */
package app.ui.pager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PageAdapter {
    public final DataSetObservable observable = new DataSetObservable();
    public DataSetObserver observer;

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object obj);

    /**
     * The base version returns -1 for every item, and subclasses override it to report a real
     * position.
     */
    public int getItemPosition() {
        return -1;
    }

    public CharSequence getPageTitle(int position) {
        return null;
    }

    public float getPageWidth() {
        return 1f;
    }

    public abstract void startUpdate(ViewGroup container);

    public abstract void setCurrentItem(ViewGroup container, int position, Object object);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public abstract void finishUpdate(ViewGroup container);

    public abstract Parcelable saveState();

    public abstract void restoreState(Parcelable state, ClassLoader loader);

    /**
     * The single observer from setObserver is called first, inside the same lock setObserver
     * takes, so it can't be swapped mid-call. Every observer registered on observable is then
     * notified outside the lock.
     */
    public void notifyDataSetChanged() {
        synchronized (this) {
            if (observer != null) {
                observer.onChanged();
            }
        }
        observable.notifyChanged();
    }

    public synchronized void setObserver(DataSetObserver observer) {
        this.observer = observer;
    }
}
