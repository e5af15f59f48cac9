/*
 * Lists the downloadable files from the layout configuration, starts a DownloadManager download on
 * tap, and labels items whose download has finished. onCreateView builds the list and an empty
 * adapter. onStart fills the adapter and registers for download-complete broadcasts, and onStop
 * unregisters them, so live refreshes happen only while started. A tap enqueues a request and
 * records it as pending in the DownloadStore; refresh asks the store for a downloaded path per URL
 * to pick each label.
 */
package reader.core.app.android.bible.fragments;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

import app.book.common.DownloadStore;
import app.book.manager.ResourceIds;
import reader.core.app.lib.common.config.DownloadItem;

/**
 * Lists the files the configuration offers for download. A tap starts a download and records it as pending; once the
 * activity's receiver has recorded where it went, the item is listed as downloaded.
 */
public class DownloadsFragment extends BaseReaderFragment implements AdapterView.OnItemClickListener {

    /**
     * Same order as the adapter rows, so a click position indexes this list directly.
     */
    private List<DownloadItem> downloads;
    private ArrayAdapter<String> adapter;

    /** Refreshes the list after the activity's receiver has handled a finished download. */
    private final BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Posting moves the refresh to a later message on the main thread instead of running
            // it inside this broadcast.
            getView().post(DownloadsFragment.this::refresh);
        }
    };

    public static DownloadsFragment newInstance() {
        return new DownloadsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        downloads = getLibrary().getLayoutManager().getDownloads();
        // Starts empty; the rows are added by refresh in onStart.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        ListView listView = new ListView(getActivity());
        listView.setId(ResourceIds.lstView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return listView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so downloads that finished while stopped, when no receiver was
        // registered, still show up.
        refresh();
        getActivity().registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onStop() {
        // Paired with the registration in onStart; each start registers once and each stop
        // unregisters once.
        getActivity().unregisterReceiver(completeReceiver);
        super.onStop();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DownloadItem item = downloads.get(position);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(item.getUrl()));
        request.setTitle(item.getTitle());
        // Saves into the Downloads folder of the app's external files directory, under the item's
        // own filename.
        request.setDestinationInExternalFilesDir(getActivity(), Environment.DIRECTORY_DOWNLOADS, item.getFilename());
        DownloadManager manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        long downloadId = manager.enqueue(request);
        // The record keeps the download id alongside the URL and title, which links a finished
        // download back to its item.
        getReaderApp().getDownloadStore().setPending(new DownloadStore.Record(downloadId, item.getUrl(), item.getTitle()));
    }

    private void refresh() {
        String downloaded = translate("Downloads_Downloaded");
        DownloadStore store = getReaderApp().getDownloadStore();
        adapter.clear();
        for (DownloadItem item : downloads) {
            String path = store.getDownloadedPath(item.getUrl());
            // A null path gives the plain title; otherwise the translated label is appended, as in
            // "Title (label)".
            adapter.add(path != null ? item.getTitle() + " (" + downloaded + ")" : item.getTitle());
        }
    }
}
