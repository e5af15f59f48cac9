package app.book.manager;

/**
 * The chosen value is already stored and applied to the settings; the owner applies it to the
 * player.
 */
class AudioSpeedCallback extends org.sil.app.android.common.components.StringCallback {

    AudioSpeedCallback(BibleActivity owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onValue(String value) {
        owner.applyAudioSpeed();
    }

    private final BibleActivity owner;
}
