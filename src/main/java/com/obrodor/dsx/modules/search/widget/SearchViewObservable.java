/*
 * Wraps a search view's text watcher as an RxJava Observable. Each subscription sets the view's
 * watcher, emits the whole text after every edit, and sets the watcher back to null on disposal.
 * The before and on-change callbacks are left empty, so only the finished text of an edit is
 * emitted.
 */
package com.obrodor.dsx.modules.search.widget;

import android.text.Editable;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;

/**
 * Turns the text typed into a DsxSearchView into a stream: every change of the box emits the
 * whole current text. Disposing the subscription detaches the watcher again.
 */
public class SearchViewObservable {

    /**
     * Only static use, so no instances are made.
     */
    private SearchViewObservable() {
    }

    public static Observable<String> textChanges(final DsxSearchView searchView) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) {
                searchView.setOnDsxSearchTextWatcher(new DsxSearchView.SearchTextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Keeps a disposed subscriber from receiving further text.
                        if (!emitter.isDisposed()) {
                            emitter.onNext(editable.toString());
                        }
                    }
                });
                // Runs on dispose, so the view stops holding a watcher that refers to the emitter.
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        searchView.setOnDsxSearchTextWatcher(null);
                    }
                });
            }
        });
    }
}
