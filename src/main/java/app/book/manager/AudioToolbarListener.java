package app.book.manager;

/**
 * Passes the audio toolbar's buttons on to the owner: play and pause as audio panel commands,
 * settings to the audio settings menu.
 */
class AudioToolbarListener implements org.sil.app.android.common.components.AudioToolbar.Listener {

    AudioToolbarListener(BibleActivity owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onPlay() {
        owner.onViewerCommand("audio/play");
    }

    @Override
    public void onPause() {
        owner.onViewerCommand("audio/pause");
    }

    @Override
    public void onSettings(android.view.View anchor) {
        owner.onShowAudioSettingsMenu(anchor);
    }

    private final BibleActivity owner;
}
