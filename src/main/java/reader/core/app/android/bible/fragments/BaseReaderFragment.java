package reader.core.app.android.bible.fragments;

import android.support.v4.app.Fragment;
import android.view.View;

import reader.core.app.lib.bible.annotations.Annotation;
import reader.core.app.lib.bible.books.Book;
import reader.core.app.lib.bible.books.BookCollection;
import reader.core.app.lib.bible.books.Chapter;
import reader.core.app.lib.bible.books.ChapterItem;
import reader.core.app.lib.bible.books.PopupLinks;
import reader.core.app.lib.bible.books.Reference;
import reader.core.app.lib.bible.books.SearchResult;
import reader.core.app.lib.bible.links.AnnotationList;
import reader.core.app.lib.bible.links.Link;
import reader.core.app.lib.common.events.TextEvent;

/**
 * Base of the reader's fragments. The activity implements the listeners, and fragments reach them
 * by casting getActivity().
 */
public abstract class BaseReaderFragment extends Fragment {

    public interface SearchListener {
        void onSearchResultAdded(SearchResult result);

        void onSearchStopped();

        void onSearchFinished();

        void onSearchResultClicked(int position);

        void onSearchShown();
    }

    public interface ReferenceListener {
        void onReferenceSelected(int chapter, int verse);

        void onReferenceSelected(Book book, int chapter, int verse);

        void onChapterItemSelected(ChapterItem item);

        void onBookTitleChanged(Book book);
    }

    public interface AnnotationListener {
        void onEditAnnotation(Annotation annotation);

        void onNoteClicked(BookCollection collection, Book book, Chapter chapter, AnnotationList notes);

        void onShowAnnotation(Annotation annotation);

        void onAnnotationsChanged();
    }

    public interface LinkListener {
        /**
         * Mode 0 is a link in the viewer; any other mode is a link in a popup.
         */
        void onReferenceClicked(BookCollection collection, Reference reference, int mode);

        void onFootnoteClicked(BookCollection collection, int index, PopupLinks links);

        void onGlossaryClicked(BookCollection collection, int index);

        void onCrossReferenceClicked(BookCollection collection, int index, PopupLinks links);

        void onLinkTargetClicked(BookCollection collection, int index, PopupLinks links);

        void onLinkSelected(Link link, String text);
    }

    public interface PlaybackListener {
        void onTextEvent(TextEvent event);

        void onShowAudioSettingsMenu(View anchor);

        void onAudioSettingsClosed();
    }
}
