/*
 * Reacts to the system's download-complete broadcasts while the owning activity has a download
 * pending. It queries the download manager for the pending record's id and stores that row's
 * source URI in the download store whatever the status is. Only a successful download is logged.
 * Other actions, and broadcasts that arrive when nothing is pending, are ignored.
 */
package app.book.manager;

class DownloadCompleteReceiver extends android.content.BroadcastReceiver {

    DownloadCompleteReceiver(BibleActivity owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onReceive(android.content.Context context, android.content.Intent intent) {
        String action = intent.getAction();
        // The action is checked for null first because a broadcast intent may carry no action, and
        // calling equals on null would throw.
        if (action != null && action.equals(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            if (owner.isDownloadPending()) {
                // Look up the finished download and record where it came from
                android.app.DownloadManager.Query query = new android.app.DownloadManager.Query();
                query.setFilterById(owner.getDownloadRecord().getId());
                android.database.Cursor c = owner.getDownloadManager().query(query);
                // If no row matches the id, the cursor is empty, nothing is stored, and control
                // goes straight to close.
                if (c.moveToFirst()) {
                    int status = c.getInt(c.getColumnIndex(android.app.DownloadManager.COLUMN_STATUS));
                    String uri = c.getString(c.getColumnIndex(android.app.DownloadManager.COLUMN_URI));
                    owner.getDownloadStore().setDownloadedPath(uri);
                    if (status == android.app.DownloadManager.STATUS_SUCCESSFUL) {
                        android.util.Log.i("Download", "Download success: " + reader.core.app.lib.common.utils.StringUtils.getBaseName(uri));
                    }
                }
                c.close();
            }
        }
    }

    private final BibleActivity owner;
}
