/*
 * Lays cards out in a vertical LinearLayout inside the scroll view and leaves all content to a
 * Callback. initialize must be called before notifyDataSetChanged or reset, because both use the
 * callback. notifyDataSetChanged first unloads and removes every existing card, then creates,
 * binds and adds one card per data item and asks the callback to fill it. Only reset removes
 * cards, so a dismissed card stays in the stack until the next rebuild.
 */
package com.garralia.txtw.view.deckview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A vertical, scrolling stack of cards, one DeckChildView per item of Callback.getData(). A tap
 * selects a card, a sideways swipe dismisses it.
 */
public class DeckView<T> extends ScrollView {

    /**
     * The owner supplies the data and card views and receives load, unload, click, dismissal and
     * empty-deck events.
     */
    public interface Callback<T> {
        ArrayList<T> getData();

        DeckChildView<T> onCreateView(Context context, ViewGroup parent);

        void loadViewData(WeakReference<DeckChildView<T>> v, T item);

        void unloadViewData(T item);

        void onViewDismissed(T item);

        void onItemClick(T item);

        void onDeckViewClick(DeckChildView<T> v, View clickView);

        void onNoViewsToDeck();
    }

    private LinearLayout mStack;

    private Callback<T> mCallback;

    public DeckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ScrollView takes a single direct child, so every card goes into this stack instead.
        mStack = new LinearLayout(context);
        mStack.setOrientation(LinearLayout.VERTICAL);
        addView(mStack, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void initialize(Callback<T> callback) {
        mCallback = callback;
    }

    Callback<T> getCallback() {
        return mCallback;
    }

    /**
     * Rebuilds the cards from the callback's data.
     */
    public void notifyDataSetChanged() {
        reset();
        ArrayList<T> data = mCallback.getData();
        for (T item : data) {
            DeckChildView<T> child = mCallback.onCreateView(getContext(), mStack);
            child.bind(this, item);
            // Making the card its own listener is what routes a tap on it to onItemClick.
            child.setOnClickListener(child);
            mStack.addView(child);
            // Loading is requested after the card is in the stack; the callback reaches the card
            // only through a weak reference.
            mCallback.loadViewData(new WeakReference<DeckChildView<T>>(child), item);
        }
        // With empty data there are no cards, and the callback is told once, after the old cards
        // were cleared.
        if (data.isEmpty()) {
            mCallback.onNoViewsToDeck();
        }
    }

    /**
     * Removes every card.
     */
    @SuppressWarnings("unchecked")
    public void reset() {
        // Each item is unloaded while its card is still in the stack, before removeAllViews drops
        // them.
        for (int i = 0; i < mStack.getChildCount(); i++) {
            mCallback.unloadViewData(((DeckChildView<T>) mStack.getChildAt(i)).getItem());
        }
        mStack.removeAllViews();
    }
}
