package app.book.manager;

import android.arch.lifecycle.Lifecycle;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.sil.app.android.common.components.AudioToolbar;
import org.sil.app.android.common.components.EditHistory;
import org.sil.app.android.common.components.EditorListener;
import org.sil.app.android.common.components.ReadyCallback;
import org.sil.app.android.common.components.TextSizeListener;
import org.sil.app.android.common.components.ViewerListener;

import reader.core.app.android.bible.adapters.AudioMenuAdapter;
import reader.core.app.android.bible.adapters.MenuPopupAdapter;
import reader.core.app.android.bible.audio.AudioManager;
import reader.core.app.android.bible.audio.AudioPlayer;
import reader.core.app.android.bible.audio.AudioState;
import reader.core.app.android.bible.audio.AudioStateListener;
import reader.core.app.android.bible.dialogs.LayoutDialogFragment;
import reader.core.app.android.bible.fragments.AboutFragment;
import reader.core.app.android.bible.fragments.AnnotationListFragment;
import reader.core.app.android.bible.fragments.BaseReaderFragment;
import reader.core.app.android.bible.fragments.BookGridFragment;
import reader.core.app.android.bible.fragments.BookViewerFragment;
import reader.core.app.android.bible.fragments.ChapterGridFragment;
import reader.core.app.android.bible.fragments.ContentsFragment;
import reader.core.app.android.bible.fragments.DownloadsFragment;
import reader.core.app.android.bible.fragments.HistoryFragment;
import reader.core.app.android.bible.fragments.NoteEditFragment;
import reader.core.app.android.bible.fragments.PanelFragment;
import reader.core.app.android.bible.fragments.SearchFragment;
import reader.core.app.android.bible.fragments.SettingsFragment;
import reader.core.app.android.bible.fragments.SongsFragment;
import reader.core.app.android.bible.fragments.TextAppearanceFragment;
import reader.core.app.android.bible.popups.PopupController;
import reader.core.app.android.common.fragments.AddUserFragment;
import reader.core.app.android.common.fragments.BaseSettingsFragment;
import reader.core.app.android.common.fragments.CalculatorFragment;
import reader.core.app.android.common.fragments.ImageViewerFragment;
import reader.core.app.android.common.fragments.ShareFragment;
import reader.core.app.android.common.fragments.UserListFragment;
import reader.core.app.android.common.fragments.UsersPageFragment;
import reader.core.app.android.common.utils.UiUtils;
import reader.core.app.android.common.widgets.PopupPanel;
import reader.core.app.lib.bible.annotations.Annotation;
import reader.core.app.lib.bible.annotations.AnnotationFormatter;
import reader.core.app.lib.bible.annotations.AnnotationType;
import reader.core.app.lib.bible.books.Book;
import reader.core.app.lib.bible.books.BookCodes;
import reader.core.app.lib.bible.books.BookCollection;
import reader.core.app.lib.bible.books.Chapter;
import reader.core.app.lib.bible.books.ChapterItem;
import reader.core.app.lib.bible.books.Footnote;
import reader.core.app.lib.bible.books.GlossaryEntry;
import reader.core.app.lib.bible.books.Library;
import reader.core.app.lib.bible.books.LinkTarget;
import reader.core.app.lib.bible.books.PopupLinks;
import reader.core.app.lib.bible.books.Reference;
import reader.core.app.lib.bible.books.SearchResult;
import reader.core.app.lib.bible.contents.ContentsItem;
import reader.core.app.lib.bible.contents.ContentsMenu;
import reader.core.app.lib.bible.contents.NavigationMode;
import reader.core.app.lib.bible.contents.StartOption;
import reader.core.app.lib.bible.display.LayoutMode;
import reader.core.app.lib.bible.display.PopupTextBuilder;
import reader.core.app.lib.bible.display.TitleBuilder;
import reader.core.app.lib.bible.layouts.Layout;
import reader.core.app.lib.bible.links.AnnotationList;
import reader.core.app.lib.bible.links.Link;
import reader.core.app.lib.common.config.AccessMode;
import reader.core.app.lib.common.config.SearchInfo;
import reader.core.app.lib.common.config.links.DeepLinkConfig;
import reader.core.app.lib.common.config.links.DeepLinkPrefix;
import reader.core.app.lib.common.config.settings.Setting;
import reader.core.app.lib.common.config.styles.Style;
import reader.core.app.lib.common.events.TextEvent;
import reader.core.app.lib.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class BibleActivity extends ReaderActivity implements
		PanelFragment.Listener, ViewerListener,
		ViewPager.OnPageChangeListener,
		AnnotationListFragment.Listener,
		HistoryFragment.Listener,
		AudioStateListener,
		ContentsFragment.Listener,
		ChapterGridFragment.Listener,
		BaseReaderFragment.SearchListener,
		BookGridFragment.Listener,
		BaseReaderFragment.ReferenceListener,
		NavigationView.OnNavigationItemSelectedListener,
		PanelFragment.ActionListener,
		EditorListener, TextSizeListener, UsersPageFragment.Listener,
		PopupController.Listener,
		TextAppearanceFragment.Listener,
		BaseReaderFragment.AnnotationListener,
		BaseReaderFragment.LinkListener, PopupPanel.Listener, BaseReaderFragment.PlaybackListener
{
	/**
	 * Inflated once in onCreate; used as the content view, the target of background colors, and
	 * the parent that the popup controller is built on.
	 */
	private View rootView;
	/**
	 * Inflated lazily by setupEditorActionBar and installed as the action bar's custom view while
	 * editing; updateActionBar compares the current custom view with it to decide whether to show
	 * the editing title.
	 */
	private View editorBar;
	/**
	 * addTitleViews creates either this pair of selectors or audioBar, depending on whether the
	 * app enables the audio bar, so code that touches them checks for null first.
	 */
	private TextView selectorBookView;
	private TextView selectorChapterView;
	/**
	 * Plain title used on non-book pages; created once in setupToolbar, and setTitleText makes it
	 * visible while hiding the selectors or audio bar.
	 */
	private TextView titleView;
	private Button doneButton;
	private TextView titleText;
	/**
	 * Sort popup anchored to the sort menu item; showMenuPopup builds a new window and adapter on
	 * every call.
	 */
	ListPopupWindow menuPopup;
	ListPopupWindow audioPopup;
	MenuPopupAdapter menuAdapter;
	private AudioMenuAdapter audioAdapter;
	/**
	 * Bundle kept from onCreate when the reader was already initialized; onLoadComplete clears it.
	 */
	Bundle savedState;
	private AudioToolbar audioBar;
	/**
	 * True while the reader data is still loading after onCreate; onPrepareOptionsMenu returns
	 * early and onResume skips startSession until onLoadComplete clears it.
	 */
	private boolean restarting = false;
	/**
	 * Raised during openBookAt and onReferenceSelected so that onPageSelected ignores pager events
	 * produced by programmatic navigation instead of treating them as user page turns.
	 */
	private boolean selecting = false;
	/**
	 * Created lazily by getAnnotationController; dismissPopups and shouldHandleBack read the field
	 * directly so that a back press does not build a controller just to ask whether it is showing.
	 */
	private PopupController annotationController = null;
	/**
	 * Non-null exactly while a receiver is registered; onStart and onResume register only when it
	 * is null, and unregisterDownloadReceiver nulls it so the pair can repeat.
	 */
	private BroadcastReceiver downloadReceiver = null;
	/**
	 * Width in pixels taken by the title views; hideOverflowItems subtracts it from the toolbar
	 * width. updateActionBar resets it to 0 and only updateTitleForBook sets it again, so non-book
	 * pages give the menu the full width.
	 */
	private int popupTitleOffset = 0;
	/**
	 * Time of the last back press that closed a popup; dispatchKeyEvent uses it to swallow back
	 * presses within the next 1000 ms.
	 */
	private long mostRecentBackTime = 0L;

	private EditHistory getEditHistory()
	{
		// Null when no book viewer fragment is attached; onPrepareOptionsMenu checks for null
		// before showing undo and redo.
		BookViewerFragment viewer = getBookViewer();
		return viewer != null ? viewer.getEditHistory() : null;
	}

	final void refreshChrome()
	{
		// Bars are restored only when the activity is not immersive; the viewer content is
		// refreshed in both cases. Used when leaving full screen from a double tap,
		// onExitFullScreen and onHomeRequested.
		if (!isImmersive())
		{
			showActionBar();
			showStatusBar();
			showNavigationBar();
		}
		refreshContent();
	}

	final void reloadCurrentPage()
	{
		// Reopens the current book, chapter and selected verse with fromHistory false, so the
		// layout manager is not told to scroll to the verse.
		openBookAt(getLibrary().getCurrentBook(), getLibrary().getCurrentChapter().getNumber(), getLibrary().getSelectedVerse(), false);
	}

	private void showTextAppearance()
	{
		// Page type 51 is what currentPageType assigns to the contents fragment; there the
		// contents font size is shown, elsewhere the main font size, matching the split that
		// changeFontSize uses when the size is written back.
		boolean contentPage = getPageType() == 51;
		int fontSize = contentPage ?
				getConfig().getContentsFontSize() :
				getConfig().getFontSize();
		getAnnotationController().setFontSize(fontSize);
		getAnnotationController().showTextAppearance(getPopupAnchor());
	}

	private boolean isAboutAllowed()
	{
		// The About drawer item is added only when the about text is non-empty.
		return StringUtils.isNotEmpty(getReaderState().getAboutText());
	}

	private void notifyPause()
	{
		BookViewerFragment viewer = getBookViewer();
		if (viewer != null)
			viewer.pause();
	}

	private boolean hasContents()
	{
		// Null-safe so it can be called before the library is available.
		Library project = getLibrary();
		return project != null && project.hasContents();
	}

	private void hideAudio()
	{
		// The audio manager is hidden before the viewer is told and the options menu is refreshed
		// last, because onPrepareOptionsMenu reads isVisible to choose between the show-audio and
		// hide-audio items.
		getAudioManager().hide();
		BookViewerFragment viewer = getBookViewer();
		if (viewer != null)
			viewer.onAudioHidden();
		refreshOptionsMenu();
	}

	final boolean hasReferenceParam()
	{
		// The "ref" parameter is filled by processIntent from a matching deep-link path.
		return StringUtils.isNotEmpty(getDeepLinkHandler().getParameters().get("ref"));
	}

	private void closeAudioPanel()
	{
		AudioManager audio = getAudioManager();
		if (audio != null)
			audio.closePanel();
	}

	private boolean isSettingsEnabled()
	{
		return getLibrary().isSettingsEnabled();
	}

	final void exitEditor()
	{
		// Reverses startEditing; clearing the custom view makes updateActionBar's comparison with
		// editorBar fail, so the normal title views return.
		BookViewerFragment viewer = getBookViewer();
		if (viewer != null)
			viewer.stopEditing();
		getLibrary().setEditing(false);
		if (getSupportActionBar() != null)
			getSupportActionBar().setCustomView(null);
		updateActionBar();
	}

	private void stopAudioIfPlaying()
	{
		AudioManager audio = getAudioManager();
		// Acts only when the audio panel is visible; called before chapter or page changes so
		// playback does not continue on the old chapter.
		if (audio.isVisible())
		{
			BookViewerFragment viewer = getBookViewer();
			if (viewer != null)
				viewer.stopAudio();
		}
	}

	private void refreshBookView()
	{
		BookViewerFragment viewer = getBookViewer();
		if (viewer != null)
			viewer.refreshLayout();
	}

	private void startEditing()
	{
		// The editing flag is set before the custom view is swapped, so onPrepareOptionsMenu and
		// updateActionBar, which read isEditing, see edit mode.
		getLibrary().setEditing(true);
		ActionBar actionbar = getSupportActionBar();
		if (actionbar != null)
		{
			actionbar.setCustomView(editorBar);
		}
		BookViewerFragment viewer = getBookViewer();
		if (viewer != null)
			viewer.startEditing();
		updateActionBar();
	}

	private void hideTitle()
	{
		// Hides whichever title widget addTitleViews created: the book selector or the audio bar.
		if (selectorBookView != null)
		{
			selectorBookView.setVisibility(View.GONE);
		}
		else if (audioBar != null)
		{
			audioBar.setVisibility(View.GONE);
		}
	}

	private void hideChapterSelector()
	{
		if (selectorChapterView != null)
		{
			selectorChapterView.setVisibility(View.GONE);
		}
	}

	private void unregisterDownloadReceiver()
	{
		if (downloadReceiver != null)
		{
			// Nulling the field lets onStart or onResume register a fresh receiver; since onPause,
			// onStop and onDestroy all call this, the null check makes the later calls harmless.
			unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
	}

	private void refreshBookViewer()
	{
		BookViewerFragment viewer = getBookViewer();
		if (viewer != null)
			viewer.refreshPage();
	}

	private void updateSelectors()
	{
		// Styles are looked up by key together with the current collection and book, so the
		// selectors can look different per book.
		BookCollection bible = getLibrary().getCurrentCollection();
		Book book = getLibrary().getCurrentBook();
		Style style;
		if (selectorBookView != null)
		{
			style = getConfig().getStyle("ui.selector.book", bible, book);
			getStyleHelper().applyStyle(getLibrary(), selectorBookView, style, this);
		}
		if (selectorChapterView != null)
		{
			style = getConfig().getStyle("ui.selector.chapter", bible, book);
			getStyleHelper().applyStyle(getLibrary(), selectorChapterView, style, this);
		}
	}

	private void enterFullScreen()
	{
		// Bars are hidden and the viewer layout refreshed before the navigation bar is hidden;
		// refreshChrome undoes the bars.
		hideActionBar();
		hideStatusBar();
		refreshBookView();
		hideNavigationBar();
	}

	private void applySettingsChanges()
	{
		// Run when backing out of the settings page (type 3) so changed settings take effect on
		// the title, drawer, layout and audio speed before the page closes.
		applyTitlePadding();
		applyNavigationFont(navigationView);
		applyDrawerSettings();
		getLibrary().refreshLayout();
		applyAudioSpeed();
		BookViewerFragment viewer = getBookViewer();
		if (viewer != null)
			viewer.onLayoutRestored();
	}

	private void hideTitleView()
	{
		titleView.setVisibility(View.GONE);
	}

	private void refreshContent()
	{
		BookViewerFragment viewer = getBookViewer();
		if (viewer != null)
			viewer.refreshContent();
	}

	private void setupToolbar()
	{
		// Called again from refreshAppearance, onThemeChanged and openBookViewer; the titleView
		// null check means the title views are created only once, and later calls only restyle.
		Toolbar toolbar = findToolbar();
		if (toolbar != null)
		{
			setSupportActionBar(toolbar);
			if (titleView == null)
			{
				LinearLayout controls = findControls();
				titleView = new TextView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				titleView.setLayoutParams(params);
				titleView.setVisibility(View.INVISIBLE);
				controls.addView(titleView);
				addTitleViews(controls);
			}
			// Zero content insets let the custom title views start right next to the home button.
			toolbar.setContentInsetsAbsolute(0, 0);
			toolbar.setContentInsetStartWithNavigation(0);
		}

		ActionBar actionBar = getSupportActionBar();
		// Styling needs the loaded configuration, so nothing past here runs before the reader is
		// initialized.
		if (actionBar != null && isInitialized())
		{
			String barColor = getConfig().getStyleProperty("ui.bar.action", "background-color");
			if (StringUtils.isNotEmpty(barColor))
			{
				actionBar.setBackgroundDrawable(UiUtils.toColorDrawable(barColor, Color.BLACK));
				// The audio bar sits inside the toolbar, so it takes the same background color as
				// the action bar.
				if (audioBar != null)
				{
					int backgroundColor = UiUtils.parseColor(barColor, Color.BLACK);
					audioBar.setBackgroundColor(backgroundColor);
				}
			}
			// The built-in title is turned off and custom views enabled, because the title is
			// drawn by titleView and the selectors or audio bar.
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setTitle("");
			actionBar.setDisplayShowCustomEnabled(true);
			setupTitleViews();
			setupEditorActionBar(actionBar);
			// A full-screen book hides the chrome at once; if that book has audio the audio
			// manager is shown and content refreshed so the player is available without the action
			// bar.
			if (isFullScreenMode())
			{
				enterFullScreen();
				Book book = currentBook();
				if (book != null)
				{
					applyBookSelection(book);
					if (book.hasAudio())
					{
						getAudioManager().show();
						refreshContent();
					}
				}
			}
			else
			{
				actionBar.show();
			}

			applyStatusBarColor();
		}
	}

	final void applyAudioSpeed()
	{
		// Reads the "audio-speed" feature value; does nothing when no player exists yet.
		AudioPlayer audioPlayer = getAudioManager().getPlayer();
		if (audioPlayer != null)
		{
			audioPlayer.setSpeed(getConfig().getFeatures().getFloat("audio-speed"));
		}
	}

	private void loadCurrentBook()
	{
		// A deep-link reference wins over the saved position. Otherwise the saved start chapter is
		// used: 0 with an introduction leaves the current chapter null, which stands for the
		// introduction; 0 without one, a negative value, or a number getChapter does not resolve
		// falls back to the first chapter.
		if (hasReferenceParam())
		{
			navigateToLink();
		}
		else
		{
			Book book = getReaderState().getCurrentBook();

			applyBookSelection(book);
			getLibrary().setCurrentBook(book);

			Chapter chapter = null;
			boolean introduction = false;
			int chapterNumber = getReaderState().getStartChapter(book);
			if (chapterNumber > 0)
				chapter = book.getChapter(chapterNumber);
			else if (chapterNumber == 0 && book.hasIntroduction())
				introduction = true;
			Chapter selected = chapter == null && !introduction ? book.getFirstChapter() : chapter;
			getLibrary().setCurrentChapter(selected);
			getLibrary().setSelectedVerse("");
		}
	}

	private void applyBackgroundColor()
	{
		// Page type 0 means not yet known, so it is derived from the current fragment
		// (currentPageType also stores it).
		int pageType = getPageType() != 0 ? getPageType() : currentPageType();
		int backgroundColor;
		// A full-screen book page (type 50) gets a black background; all other cases use the
		// configured color, white if unparseable.
		if (pageType == 50 && isFullScreenMode())
			backgroundColor = Color.BLACK;
		else
			backgroundColor = UiUtils.parseColor(getConfig().getBackgroundColor(), Color.WHITE);
		rootView.setBackgroundColor(backgroundColor);
		getWindow().getDecorView().setBackgroundColor(backgroundColor);
	}

	final void navigateToLink()
	{
		// Expects a pending reference; loadCurrentBook calls this only after hasReferenceParam,
		// and getPendingRef returns null without one.
		Library project = getLibrary();
		Reference ref = getPendingRef();
		String bookCode = ref.getBookId();
		boolean switchBible;
		BookCollection bible = project.getCollectionById(ref.getCollectionId());
		BookCollection bible2;
		if (bible != null)
		{
			// Switches when the named collection is not visible or the current collection lacks
			// the book. Example: the link names a visible collection and the current collection
			// has the book, so the current collection is kept and the layout is untouched.
			if (!project.getVisibleCollections().contains(bible) || !project.getCurrentCollection().hasBook(bookCode))
			{
				bible2 = bible;
				switchBible = true;
			}
			else
			{
				bible2 = project.getCurrentCollection();
				switchBible = false;
			}
		}
		else
		{
			BookCollection current = project.getCurrentCollection();
			// Without a collection id, the current collection is kept if it has the book;
			// otherwise the first collection containing it is used, falling back to the current
			// one.
			if (!current.hasBook(bookCode))
			{       // the current text doesn't have the book we need
				bible2 = project.findCollectionWithBook(bookCode);
				if (bible2 == null)
					bible2 = current;
				switchBible = true;
			}
			else
			{
				bible2 = current;
				switchBible = false;
			}
		}
		if (switchBible)
		{
			// Switching forces a single-pane layout showing only the chosen collection.
			getConfig().setCurrentLayout(LayoutMode.SINGLE_PANE);
			project.getVisibleCollections().clear();                    // clear first (just in case it had 2 texts before)
			project.getVisibleCollections().add(bible2);
		}
		Book book;
		if (bible2 != null)
		{
			// An unknown book code falls back to the collection's first book.
			book = bible2.getBook(bookCode);
			if (book == null)
				book = bible2.getFirstBook();
		}
		else
		{
			book = null;
		}
		Chapter chapter = null;
		boolean introduction = false;
		if (book != null)
		{
			applyBookSelection(book);
			project.setCurrentBook(book);
			int chapterNumber = ref.getChapterNumber();
			// Chapter choice follows loadCurrentBook: a positive number is looked up, 0 with an
			// introduction selects the introduction (null chapter), anything else becomes the
			// first chapter.
			if (chapterNumber > 0)
				chapter = book.getChapter(chapterNumber);
			else if (chapterNumber == 0 && book.hasIntroduction())
				introduction = true;
			if (chapter == null && !introduction)
				chapter = book.getFirstChapter();
			project.setCurrentChapter(chapter);
		}
		// The verse is kept only when a chapter was resolved; the introduction or a missing book
		// clears it.
		project.setSelectedVerse(ref.hasVerse() && chapter != null ? ref.getVerse() : "");
		// The resolved position is added to history and saved, and the audio panel closed, as
		// openBookAt does.
		saveCurrentPosition();
		saveHistory();
		closeAudioPanel();
	}

	private void refreshTheme()
	{
		applyBackgroundColor();
		applyDrawerColors();
	}

	private void setupTitleViews()
	{
		// Single-line titles with an end ellipsis; the selectors get click listeners that open
		// book and chapter selection.
		titleView.setMaxLines(1);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		if (selectorBookView != null)
		{
			selectorBookView.setMaxLines(1);
			selectorBookView.setOnClickListener(new NavClickListener(this));
		}
		if (selectorChapterView != null)
		{
			selectorChapterView.setMaxLines(1);
			selectorChapterView.setOnClickListener(new ChapterSelectorClickListener(this));
		}
		// The UI language is passed to the configuration before the selector styles are looked up.
		getConfig().setUiLanguage(getUiLanguage());
		updateSelectors();
	}

	private void refreshNavigation()
	{
		refreshOptionsMenu();
	}

	private void populateNavMenu()
	{
		// Rebuilt from scratch on every updateActionBar call (m.clear), so the items always
		// reflect current features and settings. The item ids 100–402 are the ones
		// onNavigationItemSelected switches on; the third add argument sets the order.
		Menu m = navigationView.getMenu();
		applyDrawerColors();
		setNavHeaderImage();
		m.clear();
		int groupId = ResourceIds.nav_menu_group_1;
		if (hasContents())
			m.add(groupId, 100, 100, translate("Menu_Contents")).setIcon(DrawableResources.ic_home_white_24dp);
		if (isFeatureEnabled("search"))
			m.add(groupId, 101, 101, translate("Menu_Search")).setIcon(DrawableResources.ic_search_black_24dp);

		// The layout item appears only when the library has more than one collection.
		if (getLibrary().getAllCollections().size() > 1)
			m.add(groupId, 102, 101, translate("Menu_Layout")).setIcon(DrawableResources.ic_layout_two_pane);
		// History needs both annotations and the "history" feature enabled.
		if (getConfig().isAnnotationsEnabled() && isFeatureEnabled("history"))
		{
			groupId = ResourceIds.nav_menu_group_2;
			m.add(groupId, 103, 102, translate("Menu_History")).setIcon(DrawableResources.ic_history_black_24dp);
			m.setGroupVisible(groupId, true);
		}
		if (isAnnotationEnabled())
		{
			groupId = ResourceIds.nav_menu_group_2;
			String id = "annotation-bookmarks";
			if (isFeatureEnabled(id))
			{
				m.add(groupId, 200, 201, translate("Annotation_Bookmarks")).setIcon(DrawableResources.ic_bookmark_black_24dp);
				m.setGroupVisible(groupId, true);
			}

			id = "annotation-notes";
			if (isFeatureEnabled(id))
			{
				m.add(groupId, 201, 202, translate("Annotation_Notes")).setIcon(DrawableResources.ic_note_black_24dp);
				m.setGroupVisible(groupId, true);
			}

			id = "annotation-highlights";
			if (isFeatureEnabled(id))
			{
				m.add(groupId, 202, 203, translate("Annotation_Highlights")).setIcon(DrawableResources.ic_border_color_black_24dp);
				m.setGroupVisible(groupId, true);
			}
		}
		groupId = ResourceIds.nav_menu_group_3;
		// Either share feature enables the one share item.
		if (isFeatureEnabled("share-app-link") || isFeatureEnabled("share-apk-file"))
		{
			m.add(groupId, 300, 301, translate("Menu_Share_App")).setIcon(DrawableResources.ic_share_black_24dp);
			m.setGroupVisible(groupId, true);
		}
		if (!getConfig().getDownloads().isEmpty())
			m.add(groupId, 310, 310, translate("Menu_Downloads")).setIcon(DrawableResources.ic_cloud_download_black_24);
		groupId = ResourceIds.nav_menu_group_4;
		if (isUsersEnabled())
		{
			m.add(groupId, 350, 350, translate("Menu_Users_Add")).setIcon(DrawableResources.ic_person_add_black_24dp);
			m.setGroupVisible(groupId, true);
			m.add(groupId, 360, 360, translate("Menu_Users_List")).setIcon(DrawableResources.ic_group_black_24dp);
		}
		groupId = ResourceIds.nav_menu_group_5;
		if (isSettingsEnabled())
		{
			m.add(groupId, 400, 401, translate("Menu_Settings")).setIcon(DrawableResources.ic_settings_black_24dp);
		}
		// Text appearance is added unconditionally, unlike Settings and About, and shares their
		// group.
		m.add(groupId, 401, 402, translate("Menu_Text_Appearance")).setIcon(DrawableResources.ic_action_font_bigger_black);
		if (isAboutAllowed())
		{
			m.add(groupId, 402, 403, translate("Menu_About")).setIcon(DrawableResources.ic_info_black_24dp);
		}
		m.setGroupVisible(groupId, true);

		navigationView.setNavigationItemSelectedListener(this);
		drawerToggle.syncState();
		applyNavigationFont(navigationView);
	}

	private void notifyDrawerChanged()
	{
		BookViewerFragment viewer = getBookViewer();
		if (viewer != null)
			viewer.onDrawerChanged();
	}

	private void scheduleLoad()
	{
		// Shows the loading view and defers ConditionalUpdateCallback until the base class reports
		// it is ready.
		showLoading();
		runWhenReady(new ConditionalUpdateCallback(this));
	}

	private void applyDrawerColors()
	{
		String key = "background-color";
		String value = getConfig().getStyleProperty("ui.drawer", key);
		// Drawer background from the "ui.drawer" style, white if missing or unparseable.
		int barColor = UiUtils.parseColor(value, Color.WHITE);
		navigationView.setBackgroundColor(barColor);

		// Set the colors for the navigation items.
		int[][] state = new int[][] {
			new int[] { -android.R.attr.state_checked },      // unchecked  - the '-' sign means 'not'
			new int[] {  android.R.attr.state_checked },      // checked
			new int[] {},
		};
		value = getConfig().getStyleProperty("ui.drawer.item.text", "color");
		barColor = UiUtils.parseColor(value, Color.BLACK);
		int[] color = new int[] {
			barColor, barColor, barColor,        // colors we want for the three states (order as per above)
		};

		key = "color";
		value = getConfig().getStyleProperty("ui.drawer.item.icon", key);
		int iconColor = UiUtils.parseColor(value, Color.BLACK);
		int[] iconColors = new int[] {
			iconColor, iconColor, iconColor,
		};

		// All three states map to one color, so checked and unchecked items look the same; the
		// empty state set is the catch-all that must come last.
		ColorStateList csl = new ColorStateList(state, color);
		navigationView.setItemTextColor(csl);

		csl = new ColorStateList(state, iconColors);
		navigationView.setItemIconTintList(csl);

		applyNavigationFont(navigationView);
	}

	private boolean hasActionBarAndTitle()
	{
		return getSupportActionBar() != null && titleView != null;
	}

	private int currentPageType()
	{
		// Maps the fragment in the container to a page type and stores it. Example: an
		// AnnotationListFragment of type NOTE gives 62, the same value openNotes sets; no fragment
		// gives 50, and an unrecognized fragment gives 50.
		Fragment current = getCurrentFragment();
		int currentPage = 3;
		if (current != null)
		{
			if (current instanceof SearchFragment)
				currentPage = 2;
			else if (current instanceof ContentsFragment)
				currentPage = 51;
			else if (current instanceof AboutFragment)
				currentPage = 1;
			else if (current instanceof CalculatorFragment)
				currentPage = 5;
			else if (current instanceof NoteEditFragment)
			{
				NoteEditFragment annotation = (NoteEditFragment) current;
				// A new note gives 63 and an existing one 64, matching onNoteClicked and
				// onEditAnnotation.
				currentPage = annotation.isNewNote() ? 63 : 64;
			}
			else if (current instanceof HistoryFragment)
				currentPage = 70;
			else if (!(current instanceof BaseSettingsFragment))
			{
				// a settings page keeps the default page type
				if (current instanceof ShareFragment)
					currentPage = 4;
				else if (current instanceof SongsFragment)
					currentPage = 52;
				else if (current instanceof AnnotationListFragment)
				{
					AnnotationListFragment annotationFragment = (AnnotationListFragment) current;
					switch (annotationFragment.getAnnotationType())
					{
						case HIGHLIGHT:
							currentPage = 61;
							break;
						case NOTE:
							currentPage = 62;
							break;
						case BOOKMARK:
							currentPage = 60;
							break;
						default:
							currentPage = 50;
							break;
					}
				}
				else if (current instanceof UsersPageFragment)
				{
					UsersPageFragment usersPage = (UsersPageFragment) current;
					// Users page 1 gives 23 and any other page gives 21. openUsersAddPage and
					// openUsersListPage set the same pairs.
					currentPage = usersPage.getPage() == 1 ? 23 : 21;
				}
				else if (current instanceof AddUserFragment)
					currentPage = getAccessManager().getMode() == AccessMode.CODE_REQUIRED ? 22 : 24;
				else if (current instanceof UserListFragment)
					currentPage = 20;
				else
					currentPage = 50;
			}
		}
		else
		{
			currentPage = 50;
		}
		setPageType(currentPage);
		return currentPage;
	}

	private boolean isAudioToggleVisible()
	{
		// determine whether we should show the hide/pause audio icon in the app bar
		boolean audioTextAvailable = hasAudio(currentBook(), getLibrary().getAudioChapter());
		return isFeatureEnabled("audio-allow-turn-on-off") &&
				audioTextAvailable &&
				getPageType() == 50;
	}

	private void applyStatusBarColor()
	{
		String barColor = getConfig().getStyleProperty("ui.bar.action", "background-color");
		// The status bar behind the drawer takes the action bar color; nothing changes when none
		// is configured.
		if (StringUtils.isNotEmpty(barColor))
		{
			ColorDrawable drawable = UiUtils.toColorDrawable(barColor, Color.BLACK);
			drawerLayout.setStatusBarBackground(drawable);
		}
	}

	private boolean isFullScreenMode()
	{
		// Needs both a full-screen book and the base class allowing full screen.
		return Book.isFullScreenBook(currentBook()) && isFullScreenAllowed();
	}

	private boolean isNotMenuPage()
	{
		// Types 5 (calculator) and 24 (add user without code) keep the home button from navigating
		// up in onOptionsItemSelected.
		return getPageType() != 5 && getPageType() != 24;
	}

	private boolean shouldHandleBack()
	{
		// True when the popup controller is showing; only otherwise is the viewer asked whether it
		// has something to close. Callers then call dismissPopups.
		boolean result = annotationController != null ? annotationController.isShowing() : false;
		if (!result)
		{
			BookViewerFragment viewer = getBookViewer();
			if (viewer != null)
				result = viewer.handleBack();
		}
		return result;
	}

	private boolean isAnnotationEnabled()
	{
		return getConfig().isAnnotationsEnabled();
	}

	final void refreshAudioPanel()
	{
		// Viewer popups are reset before the audio panel opens; handlePanelCommand calls this for
		// the "B" command.
		notifyViewerReset();
		getAnnotationController().showAudioPanel();
	}

	final void refreshAnnotationPanel()
	{
		// Shown only when the library has an annotation panel; reached from the "C" command.
		if (getLibrary().hasAnnotationPanel())
			getAnnotationController().showAnnotationPanel(getPopupAnchor());
	}

	private void setNavHeaderImage()
	{
		// The header image is set only when the drawer has a header containing the image view.
		if (navigationView != null && navigationView.getHeaderCount() > 0)
		{
			ImageView image = (ImageView) navigationView.getHeaderView(0).findViewById(ResourceIds.navImage);
			if (image != null)
				image.setImageResource(DrawableResources.nav_drawer);
		}
	}

	private int measureTitleWidth(String title, boolean hasDropdown)
	{
		// Width is text plus the selector's horizontal padding, plus 24 dp for the arrow. Example
		// at 2x density: 180 px text, 1 dp and 10 dp padding (2 + 20 px) and the arrow (48 px)
		// give 250 px.
		Paint p = selectorBookView.getPaint();
		float width = p.measureText(title);
		int result = (int) width + selectorBookView.getPaddingLeft() + selectorBookView.getPaddingRight();
		if (hasDropdown)
		{
			// leave room for the drop-down arrow
			result += dpToPx(24);
		}
		return result;
	}

	private Point measureAdapter(ListAdapter adapter)
	{
		// Rows are measured with unspecified specs, so each reports its natural size; the result
		// is the widest row and the summed height, used to size a ListPopupWindow. Example: rows
		// 120×48, 160×48 and 100×48 give (160, 144).
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

		int count = adapter.getCount();
		FrameLayout containerView = null;
		View view = null;
		int maxWidth = 0;
		int totalHeight = 0;
		int lastType = 0;
		for (int position = 0; position < count; position++)
		{
			int type = adapter.getItemViewType(position);
			// A row of a different view type must not reuse the previous view, so it is dropped
			// and the adapter inflates a new one.
			if (type != lastType)
			{
				view = null;
				lastType = type;
			}
			if (containerView == null)
				containerView = new FrameLayout(this);
			view = adapter.getView(position, view, containerView);

			view.measure(widthSpec, heightSpec);

			int viewWidth = view.getMeasuredWidth();
			totalHeight += view.getMeasuredHeight();
			if (viewWidth > maxWidth)
				maxWidth = viewWidth;
		}

		return new Point(maxWidth, totalHeight);
	}

	// here we handle initializing from either a bundle or an intent
	void initFromBundle(Bundle state)
	{
		// Reader state is refreshed before anything reads the current book or saved position.
		getReaderState().refresh();
		// Audio starts visible when the startup feature is on or the deep link carries an "audio"
		// parameter.
		if (isFeatureEnabled("audio-turn-on-at-startup") || getDeepLinkHandler().getParameters().has("audio"))
			getAudioManager().show();
		// Only a fresh start picks the first page; with saved state the fragment manager has
		// already restored fragments. A deep link opens the viewer; with contents, the contents
		// page opens unless the start option is to go to the previous reference and a saved book
		// exists; without contents a song book opens the songs page.
		if (state == null)
		{
			if (!hasReferenceParam())
			{
				if (hasContents())
				{
					if (getLibrary().getContentsConfig().getStartOption() != StartOption.GO_TO_PREVIOUS_REFERENCE ||
							!getReaderState().hasSavedBook())
					{
						openContents();
					}
					else
						openBookViewer();
				}
				else if (getReaderState().getCurrentBook().isSongBook())
					openSongsPage();
				else
					openBookViewer();
			}
			else
				openBookViewer();
		}
		// These steps run on both fresh and restored starts, after the first page has been chosen.
		setupDrawer();
		setupToolbar();
		updateActionBar();
		refreshContent();
		refreshTheme();
		applyDrawerSettings();
		applyScreenSettings();
		// Lets the activity react when the system bars are shown or hidden.
		rootView.setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(this));
		updateAccessIcon();
	}

	private void setupEditorActionBar(ActionBar actionbar)
	{
		// The editor bar is inflated once; the title style below is reapplied on every call so
		// theme changes reach it.
		if (editorBar == null)
		{
			LayoutInflater inflater = (LayoutInflater) actionbar.getThemedContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			editorBar = inflater.inflate(LayoutIds.actionbar_editor, null);
			doneButton = (Button) editorBar.findViewById(ResourceIds.btnDone);
			doneButton.setText("DONE");
			doneButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
			doneButton.setOnClickListener(new ExitEditorClickListener(this));

			titleText = (TextView) editorBar.findViewById(ResourceIds.txtTitle);
			titleText.setSingleLine();
		}
		getStyleHelper().applyStyle(getLibrary(), titleText, "ui.selector.book", this);
	}

	private void hideOverflowItems(Menu menu)
	{
		// Only currently visible items compete for toolbar space.
		List<MenuItem> items = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++)
		{
			MenuItem item = menu.getItem(i);
			if (item.isVisible())
				items.add(item);
		}
		// Example at 3x density: toolbar 1080 px, inset 60 dp (180 px), title offset 400 px leave
		// 500 px; with 56 dp (168 px) buttons maxItems is 2, so the extra items are hidden.
		// Math.max keeps the count at 0 when the titles overflow.
		double listRemaining = getToolbarWidth() - toolbarInset() - popupTitleOffset;
		double listItemWidth = actionButtonWidth();
		int maxItems = Math.max(0, Double.valueOf(listRemaining / listItemWidth).intValue());

		if (items.size() > maxItems)
		{
			// After sorting with MenuItemComparator the items at the end of the list are the ones
			// hidden.
			Collections.sort(items, new MenuItemComparator(this));

			while (items.size() > maxItems)
			{
				MenuItem item = items.get(items.size() - 1);
				item.setVisible(false);
				items.remove(item);
			}
		}
	}

	private void showMenuPopup(View anchor)
	{
		// The adapter receives the page type, and the window is sized to the measured content
		// rather than a fixed width.
		menuPopup = new ListPopupWindow(this);
		menuAdapter = new MenuPopupAdapter(this, getLibrary(), getPageType());
		menuPopup.setAdapter(menuAdapter);
		menuPopup.setAnchorView(anchor);
		Point size = measureAdapter(menuAdapter);
		menuPopup.setContentWidth(size.x);
		menuPopup.setHeight(size.y);
		menuPopup.setModal(true);
		menuPopup.setOnItemClickListener(new ItemSelectionListener(this));
		menuPopup.show();
	}

	private void addTitleViews(LinearLayout controls)
	{
		// With the audio bar enabled it replaces both selectors; its width is the toolbar width
		// minus the 60 dp inset and one 56 dp action button.
		if (!getApp().isAudioBarEnabled())
		{
			selectorBookView = new TextView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			selectorBookView.setLayoutParams(params);
			selectorBookView.setVisibility(View.INVISIBLE);
			controls.addView(selectorBookView);
			selectorChapterView = new TextView(this);
			params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			selectorChapterView.setLayoutParams(params);
			selectorChapterView.setVisibility(View.INVISIBLE);
			controls.addView(selectorChapterView);
		}
		else
		{
			audioBar = getViewFactory().createAudioToolbar(getLibrary(), this);
			int audioBarWidth = audioBarWidth();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					audioBarWidth,
					getToolbarHeight());
			audioBar.setLayoutParams(params);
			audioBar.setVisibility(View.INVISIBLE);
			controls.addView(audioBar);
			audioBar.initialize();
			audioBar.updateButtons();
			AudioToolbarListener listener = new AudioToolbarListener(this);
			audioBar.setListener(listener);
		}
	}

	@Override
	protected void updateActionBar()
	{
		ActionBar actionbar = getSupportActionBar();
		// Title work needs both the action bar and titleView; the drawer menu at the end is
		// rebuilt in all cases.
		if (hasActionBarAndTitle() && actionbar != null)
		{
			applyTitlePadding();
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setHomeButtonEnabled(true);
			// The offset is cleared here and set again only by updateTitleForBook on book pages.
			popupTitleOffset = 0;
			actionbar.setIcon(android.R.color.transparent);
			// While editing, the editor bar shows the book name and, when known, the chapter
			// number.
			if (actionbar.getCustomView() != null && actionbar.getCustomView() == editorBar)
			{
				String bookName = getLibrary().getCurrentBook().getName();
				String title = getLibrary().getCurrentChapter() != null ?
						bookName + " " + getLibrary().getCurrentChapter().getNumber() :
						bookName;
				titleText.setText(title);
				// Screens wider than 720 px show the "DONE" text beside the icon; narrower ones
				// show the icon only.
				if (UiUtils.getScreenWidth(this) > 720)
				{
					doneButton.setText("DONE");
					doneButton.setCompoundDrawablePadding(dpToPx(8));
				}
				else
				{
					doneButton.setText("");
					doneButton.setCompoundDrawablePadding(0);
				}
			}
			// Type 0, set after a back press, is re-derived from the fragment now in the
			// container.
			if (getPageType() == 0)
				currentPageType();
			int pageType = getPageType();
			switch (pageType)
			{
				case 1:
					setTitleText(translate("Menu_About"), "ui.screen-title");
					updateTitleLayout();
					break;
				case 2:
				{
					String title;
					if (getSearchInfo() != null && getLibrary().hasSearchResults())
						title = getSearchInfo().getTitle();
					else
						title = translate("Menu_Search");
					setTitleText(title, "ui.screen-title");
					updateTitleLayout();
					break;
				}
				case 3:
					setTitleText(translate("Settings_Title"), "ui.screen-title");
					updateTitleLayout();
					break;
				case 4:
					setTitleText(translate("Menu_Share_App"), "ui.screen-title");
					updateTitleLayout();
					break;
				// The calculator and access pages (5, 24) set the title without updateTitleLayout.
				case 5:
					setTitleText(translate("Security_Calculator"), "ui.screen-title");
					break;
				case 6:
					updateTitleLayout();
					break;
				case 20:
				case 21:
					setTitleText(translate("Menu_Users_List"), "ui.screen-title");
					updateTitleLayout();
					break;
				case 22:
				case 23:
					setTitleText(translate("Menu_Users_Add"), "ui.screen-title");
					updateTitleLayout();
					break;
				case 24:
					setTitleText(getConfig().getAccess().getStrings().getString("Access_Add_User_Title"), "ui.screen-title");
					break;
				case 50:
				case 52:
				{
					Book book = null;
					if (getLibrary() != null)
						book = getLibrary().getCurrentBook();
					if (book != null)
					{
						updateSelectors();
						updateTitleForBook(book);
					}

					// Home acts as up, with the drawer indicator off, for a linked song on the
					// book page or when contents use up navigation; onOptionsItemSelected then
					// opens songs or contents.
					boolean displayHomeAsUp = Book.isLinkedSong(book) && getPageType() == 50 ||
							getLibrary().hasContents() && getLibrary().getContentsConfig().getNavigationMode() == NavigationMode.UP_NAVIGATION;
					drawerToggle.setDrawerIndicatorEnabled(!displayHomeAsUp);
					break;
				}
				case 51:
				{
					if (getLibrary().getContentsConfig().hasTitle())
						setTitleText(getLibrary().getContentsConfig().getTitle().getText(), "ui.contents-title");
					else
					{
						hideTitleView();
						hideTitle();
						hideChapterSelector();
					}
					// The contents page shows an up arrow while pending links remain;
					// onBackPressed then steps back through them.
					boolean displayHomeAsUp = getApp().hasPendingLinks();
					drawerToggle.setDrawerIndicatorEnabled(!displayHomeAsUp);
					break;
				}
				case 60:
					setAnnotationTitle(AnnotationType.BOOKMARK, "Annotation_Bookmarks");
					break;
				case 61:
					setAnnotationTitle(AnnotationType.HIGHLIGHT, "Annotation_Highlights");
					break;
				case 62:
					setAnnotationTitle(AnnotationType.NOTE, "Annotation_Notes");
					break;
				case 63:
				case 64:
				{
					String title = getPageType() == 63 ?
							translate("Annotation_Note_Add") :
							translate("Annotation_Note_Edit");
					setTitleText(title, "ui.screen-title");
					updateTitleLayout();
					break;
				}
				case 70:
					setTitleText(translate("Menu_History"), "ui.screen-title");
					updateTitleLayout();
					break;
				case 71:
					setTitleText(translate("Menu_Downloads"), "ui.screen-title");
					updateTitleLayout();
					break;
				default:
					break;
			}
			// The options menu is refreshed so onPrepareOptionsMenu sees the new page type.
			refreshOptionsMenu();
		}
		populateNavMenu();
	}

	@Override
	protected void applyTitlePadding()
	{
		super.applyTitlePadding();
		// Needs API 17 or newer; on older devices only the base padding applies.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			// Left-to-right gives 1 dp on the left and 10 dp on the right; right-to-left reverses
			// them.
			boolean rightToLeft = isRightToLeft();
			int startPadding;
			if (rightToLeft)
				startPadding = dpToPx(10);
			else
				startPadding = dpToPx(1);
			int endPadding;
			if (rightToLeft)
				endPadding = dpToPx(1);
			else
				endPadding = dpToPx(10);
			if (titleView != null)
				titleView.setPadding(startPadding, 0, endPadding, 0);
			if (selectorBookView != null)
				selectorBookView.setPadding(startPadding, 0, endPadding, 0);
		}
	}

	@Override
	protected void reload()
	{
		// A reload reprocesses the intent with no saved state.
		openWithState(null);
	}

	@Override protected int getContainerId(){ return ResourceIds.containerId; }

	@Override protected int getTextLayoutDirection()
	{
		// Layout direction follows the current collection's script direction.
		return getLibrary().getCurrentCollection().isRightToLeft() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR;
	}

	@Override protected View getContentView(){ return rootView; }

	@Override protected void onLoadComplete()
	{
		// Clearing restarting lets onPrepareOptionsMenu and onResume proceed normally.
		restarting = false;
		savedState = null;
		scheduleLoad();
		applyAudioSpeed();
		// A cold start's session waits for the configuration, which says whether it is sent.
		if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
			startSession();
	}

	@Override public void onPageScrollStateChanged(int position) { }

	@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

	@Override public void onReferenceSelected(int chapter, int verse)
	{
		boolean chapterChanged = true;
		// Guards onPageSelected while the chapter is changed here.
		selecting = true;
		String selectedBook = currentBook().getId();
		String logText = selectedBook + " " + chapter;
		Log.i("Reference Selected", verse > 0 ? logText + ":" + verse : logText);
		Chapter chapterInfo = currentBook().getChapter(chapter);
		// Compared by identity; selecting the chapter already shown skips loadChapter and only
		// scrolls.
		if (chapterInfo == getLibrary().getCurrentChapter())
			chapterChanged = false;
		stopAudioIfPlaying();
		getLibrary().setCurrentChapter(chapterInfo);
		// Verse 0 means no verse and is stored as an empty string.
		String newVerse = verse > 0 ? Integer.toString(verse) : "";
		getLibrary().setSelectedVerse(newVerse);
		BookViewerFragment viewer = null;
		// The existing viewer is reused only on the book page and only when it shows the selected
		// book; otherwise a new one is created and loaded. Example: same book, chapter 3 to
		// chapter 3 verse 5 runs only scrollToVerse(5).
		if (getPageType() == 50)
			viewer = getBookViewer();
		if (viewer != null)
		{
			if (viewer.getBookId().equals(selectedBook))
			{
				if (chapterChanged)
					viewer.loadChapter();
				if (verse > 0)
					viewer.scrollToVerse(verse);
			}
			else
				viewer = null;
		}
		if (viewer == null)
		{
			viewer = BookViewerFragment.newInstance(selectedBook);
			showFragment(viewer, "BookViewer");
			viewer.loadChapter();
		}
		setPageType(50);
		updateActionBar();
		savePreferences();
		// Audio that is not off is shown again for the new chapter.
		if (getAudioManager().getState() != AudioState.OFF)
			showAudio();
		saveCurrentPosition();
		selecting = false;
	}

	@Override public void onImageClicked(int index, PopupLinks links)
	{
		showImage(links.getImage(index));
	}

	@Override
	public void onPanelClosed(PanelFragment panel)
	{
	}

	@Override
	public void onTextEvent(TextEvent event)
	{
		BookViewerFragment viewer = getBookViewer();
		if (viewer != null)
			viewer.onTextEvent(event);
	}

	@Override
	public void onEditAnnotation(Annotation annotation)
	{
		NoteEditFragment frag = NoteEditFragment.newInstance(annotation);
		// Existing notes open as type 64, the edit-note page.
		showFragment(frag, "Annotation_Note");
		setPageType(64);
		updateActionBar();
	}

	@Override
	public void onContentsItemSelected(ContentsItem item)
	{
		Reference ref = item.getReference();
		// A contents item can carry a layout; it is applied before the collection lookup, so the
		// book comes from the collection current after the change. A book that collection lacks is
		// ignored.
		if (item.hasLayout())
		{
			// Select a new study text
			Layout layout = item.getLayout();
			getLibrary().getLayoutManager().setCurrentLayout(layout.getMode());
			getLibrary().setLayout(layout);
		}

		BookCollection bible = getLibrary().getCurrentCollection();
		if (bible != null)
		{
			Book book = bible.getBook(ref.getBookId());
			if (book != null)
			{
				applyBookSelection(book);
				openBookAtRef(book, ref, false);
			}
		}
	}

	@Override
	public void onChapterItemSelected(ChapterItem item)
	{
		// Chapter-grid picks open the current book with no verse.
		openBookAt(currentBook(), item.getChapter(), "", false);
	}

	@Override
	public void onBookTitleChanged(Book book) {
		if (book != null)
			updateTitleForBook(book);
	}

	@Override public void onReferenceSelected(Book book, int chapter, int verse)
	{
		// A different book goes through openBookAt; the same or a null book reuses the
		// chapter-level path.
		if (book != null && book != getLibrary().getCurrentBook())
			openBookAt(book, chapter, verse > 0 ? Integer.toString(verse) : "", false);
		else
			onReferenceSelected(chapter, verse);
	}

	@Override
	public void onGlossaryClicked(BookCollection bible, int position)
	{
		GlossaryEntry entry = bible.getGlossary().getEntry(position);
		// Positions without a glossary entry show nothing.
		if (entry != null)
		{
			PopupTextBuilder builder = getReaderState().getPopupTextBuilder();
			PopupLinks popupLinks = new PopupLinks();
			String heading = builder.build(bible, entry, popupLinks);
			getAnnotationController().show(heading, popupLinks, bible);
		}
	}

	@Override public void onFootnoteClicked(BookCollection bible, int index, PopupLinks links)
	{
		PopupTextBuilder builder = getReaderState().getPopupTextBuilder();
		Footnote footnote = links.getFootnote(index);
		PopupLinks popupLinks = new PopupLinks();
		String heading = builder.build(bible, footnote, popupLinks);
		getAnnotationController().show(heading, popupLinks, bible);
	}

	@Override
	public void onNoteClicked(BookCollection bible, Book book, Chapter chapter, AnnotationList notes)
	{
		// Only the first note at the tapped spot is opened, as a new-note page (63).
		if (!notes.isEmpty())
		{
			NoteEditFragment frag = NoteEditFragment.newInstance(bible, book, chapter, notes.get(0));
			showFragment(frag, "Annotation_Note");
			setPageType(63);
			updateActionBar();
		}
	}

	@Override
	public void onPopupReferenceClicked(BookCollection bible, Reference ref)
	{
		Library project = getLibrary();
		Book book;
		if (bible != null)
			book = bible.getBook(ref.getBookId());
		else
			book = null;
		if (book != null)
		{
			// The popup is dismissed before navigating; a different collection forces a
			// single-pane layout showing only it.
			getAnnotationController().dismiss();
			if (bible != project.getCurrentCollection())
			{
				getConfig().setCurrentLayout(LayoutMode.SINGLE_PANE);
				project.getVisibleCollections().clear();
				project.getVisibleCollections().add(bible);
			}
			applyBookSelection(book);
			openBookAtRef(book, ref, false);
		}
	}

	@Override
	public void onReferenceClicked(BookCollection bible, Reference ref, int mode)
	{
		Library project = getLibrary();
		String bookCode = ref.getBookId();
		// The target is the named collection when the reference has a collection id. A book-only
		// reference tries the given collection, then the first collection with the book. Any other
		// reference without a collection id leaves the target null and nothing happens.
		BookCollection target = ref.hasCollectionId() ?
			project.getCollectionById(ref.getCollectionId()) :
			null;
		if (target == null && ref.hasBookOnly())
		{
			// first try the given collection, then any collection that has this book
			if (bible != null && bible.hasBook(bookCode))
			{
				target = bible;
			}
			else
			{
				for (BookCollection bible2 : project.getAllCollections())
				{
					if (bible2.hasBook(bookCode))
					{
						target = bible2;
						break;
					}
				}
			}
		}
		bible = target;

		Book book = null;
		if (bible != null)
		{
			book = bible.getBook(bookCode);
		}
		if (book != null)
		{
			applyBookSelection(book);
			// Nothing opens unless the book has the referenced chapter.
			if (book.hasChapter(ref.getChapterNumber()))
			{
				getReaderState().openChapter(bible, book, ref.getChapterNumber());
				// Mode 0 reads "scripture-refs-display", any other mode the from-popup variant;
				// the value "viewer" opens the reference in the reader, any other value shows it
				// in a popup with its source.
				final String settingKey = mode == 0 ? "scripture-refs-display" : "scripture-refs-display-from-popup";
				if (getConfig().getFeatures().getString(settingKey).equals("viewer"))
				{
					// open it in the viewer
					if (bible != project.getCurrentCollection())
					{
						getConfig().setCurrentLayout(LayoutMode.SINGLE_PANE);
						project.getVisibleCollections().clear();
						project.getVisibleCollections().add(bible);
					}
					getAnnotationController().dismiss();
					openBookAtRef(book, ref, false);
				}
				else
				{
					// show the popup
					PopupTextBuilder builder = getReaderState().getPopupTextBuilder();
					builder.setShowSource(true);
					PopupLinks popupLinks = new PopupLinks();
					String heading = builder.build(bible, ref, popupLinks);
					getAnnotationController().show(heading, popupLinks, bible);
				}
			}
		}
	}

	@Override
	public void onHistoryItemSelected(Reference ref)
	{
		selectReference(ref);
	}

	@Override
	public void onSearchResultAdded(SearchResult result)
	{
		SearchFragment srchFragment = getSearchFragment();
		if (srchFragment != null)
			srchFragment.addResult(result);
	}

	@Override
	public void onLinkSelected(Link uri, String linkText)
	{
		// The selected verse is cleared before any check, so it is cleared even when the link is
		// not forwarded. Forwarding needs a link, the two-pane layout and its "link" sync option.
		getLibrary().setSelectedVerse("");
		if (uri == null)
			return;
		if (getConfig().getCurrentLayout() != LayoutMode.TWO_PANE)
			return;
		if (!getConfig().getLayouts().get(LayoutMode.TWO_PANE).getSyncOptions().isEnabled("link"))
			return;
		BookViewerFragment viewer = getBookViewer();
		if (viewer != null)
			viewer.showLink(uri, linkText);
	}

	@Override
	public void onMarkerSelected(String key)
	{
		BookViewerFragment viewer = getBookViewer();
		if (viewer != null)
			viewer.insertMarker(key, false);
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item)
	{
		// The drawer closes first; the ids match populateNavMenu and unknown ids return false so
		// the default handling runs.
		closeDrawer();
		int itemId = item.getItemId();
		switch (itemId)
		{
			case 100: resetToBible(); break;
			case 101: openSearch(); break;
			case 102:
				openLayoutPicker();
				break;
			case 103:
				openHistory();
				break;
			case 200:
				openBookmarks();
				break;
			case 201:
				openNotes();
				break;
			case 202:
				openHighlights();
				break;
			case 300:
				openShare();
				break;
			case 310: openDownloads(); break;
			case 350:           // Add User
				openUserManagement();
				break;
			case 360:           // List User
				openUsersListPage();
				break;
			case 400: openSettings(); break;
			case 401: showTextAppearance(); break;
			case 402: openAbout(); break;
			default: return false;
		}
		return true;
	}

	@Override
	public boolean onEditorAction(boolean done)
	{
		BookViewerFragment viewer = getBookViewer();
		return viewer != null ? viewer.handleEditorAction(done) : false;
	}

	@Override public void onPageSelected(int position)
	{
		// Page changes caused by openBookAt or onReferenceSelected are ignored.
		if (selecting)
			return;
		stopAudioIfPlaying();
		refreshBookViewer();
		// The pager position is stored against the collection that holds the current book, then
		// the title, audio state and saved position are updated.
		BookCollection bible = getLibrary().getCollection(getLibrary().getCurrentBook());
		getReaderState().setPosition(bible, position);
		updateActionBar();                // this updates the chapter title on the app bar
		notifyAudioStateChanged(AudioState.PAUSED);
		savePreferences();
		saveCurrentPosition();
	}

	@Override
	public void onAnnotationSelected(Annotation annotation)
	{
		onEditAnnotation(annotation);
	}

	@Override
	public void onCrossReferenceClicked(final BookCollection bible, int position, PopupLinks links)
	{
		PopupTextBuilder builder = getReaderState().getPopupTextBuilder();
		LinkTarget target = links.getCrossReference(position);
		PopupLinks popupLinks = new PopupLinks();
		String heading = builder.buildTarget(bible, target, popupLinks);
		getAnnotationController().show(heading, popupLinks, bible);
	}

	@Override
	public void onReferenceOpened(Reference ref)
	{
		selectReference(ref);
	}

	@Override
	public void onViewerCommand(String key)
	{
		// The command string is handled for panels here and also passed to the viewer.
		handlePanelCommand(key);
		BookViewerFragment viewer = getBookViewer();
		if (viewer != null)
			viewer.applyCommand(key);
	}

	@Override
	public void onSearchStopped()
	{
		// The search fragment is told only when the search found nothing; with results
		// onSearchFinished handles it.
		if (!getLibrary().hasSearchResults())
		{
			SearchFragment search = getSearchFragment();
			if (search != null)
				search.onSearchStopped();
		}
	}

	@Override
	public void onShowAnnotation(Annotation annotation)
	{
		String heading = new AnnotationFormatter(getLibrary()).format(annotation);
		PopupLinks popupLinks = new PopupLinks();
		popupLinks.add(annotation);
		// Annotations are shown without a collection, unlike the reference popups.
		getAnnotationController().show(heading, popupLinks, null);
	}

	@Override
	public void onLinkTargetClicked(BookCollection bible, int position, PopupLinks links)
	{
		PopupTextBuilder builder = getReaderState().getPopupTextBuilder();
		LinkTarget target = links.getLinkTarget(position);
		PopupLinks popupLinks = new PopupLinks();
		String heading = builder.buildTarget(bible, target, popupLinks);
		getAnnotationController().show(heading, popupLinks, bible);
	}

	@Override public void onSearchFinished()
	{
		SearchFragment search = getSearchFragment();
		if (search != null)
			search.onSearchFinished();
	}

	@Override public void onSearchResultClicked(int position)
	{
		// The book is taken from the current collection; fromHistory true makes the layout manager
		// scroll to the result's verse.
		SearchResult result = getLibrary().getSearchResults().get(position);
		Reference ref = result.getReference();
		Book book = getLibrary().getCurrentCollection().getBook(ref.getBookId());
		setPageType(50);
		openBookAt(book, ref.getChapterNumber(), ref.getVerse(), true);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back arrives as a down and an up event. When the down event closes a popup, the 1000 ms
		// window also swallows its up event, so the base class does not go on to run
		// onBackPressed. Example: popup closed at 5000 ms, up at 5080 ms is swallowed, next back
		// at 6200 ms passes.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			long currentBackTime = System.currentTimeMillis();
			if (shouldHandleBack()) {
				dismissPopups();
				mostRecentBackTime = currentBackTime;
				return true;
			}
			// ignore a back press that follows closely on one that closed a popup
			if (currentBackTime - mostRecentBackTime < 1000L)
				return true;
		}

		return super.dispatchKeyEvent(event);
	}

	@Override public void onCloseRequested()
	{
		finish();
	}

	@Override public void onScrollOffset(int offset)
	{
		BookViewerFragment viewer = getBookViewer();
		if (viewer != null)
			viewer.scrollBy(offset);
	}

	@Override public void onFontSizeChanged(int fontSize)
	{
		changeFontSize(fontSize);
	}

	@Override public void onContentsShown()
	{
		setPageType(51);
		applyBackgroundColor();
		updateActionBar();
	}

	@Override public void onChapterSelected(int chapter)
	{
		onReferenceSelected(chapter, 0);
	}

	@Override
	public void onExitFullScreen()
	{
		refreshChrome();
		notifyDrawerChanged();
	}

	/**
	 * index is a position in the current collection's book list. Song books open the songs page.
	 * Otherwise the first chapter opens (the first non-empty one when "hide-empty-chapters" is
	 * enabled), then the introduction as chapter 0. A message is shown if the book has neither.
	 */
	@Override
	public void onBookIndexSelected(int index) {
		Book book = getLibrary().getCurrentCollection().getBooks().get(index);
		Chapter chapter;
		// Selection is applied first so every visible collection opens the same book before any
		// branch below.
		applyBookSelection(book);
		if (getConfig().getFeatures().getBoolean("hide-empty-chapters"))
			chapter = book.getFirstNonEmptyChapter();
		else
			chapter = book.getFirstChapter();
		if (book.isSongBook())
			openSongs(book);
		else if (chapter != null)
			openBookAt(book, chapter.getNumber(), "", false);
		else if (book.hasIntroduction())
			openBookAt(book, 0, "", false);
		else
		{
			String noData = "No content found in book '" + book.getId() + "'";
			showMessage(getApp().getString(StringIds.app_name), noData);
		}
	}

	@Override
	public void onViewerPause()
	{
		// Viewer pause is forwarded only in full-screen mode.
		if (isFullScreenMode())
			notifyPause();
	}

	@Override
	public void onUsersMenuSelected(int key) {
		// Key 1 opens add-user and 2 the user list; other keys are ignored.
		switch (key)
		{
			case 1:
				openUsersAdd();
				break;
			case 2:
				openUsersList();
				break;
		}
	}

	@Override
	public void onAnnotationsChanged()
	{
		BookViewerFragment viewer = getBookViewer();
		if (viewer != null)
			viewer.refreshAnnotations();
	}

	@Override
	public void onViewerSettingChanged(int setting)
	{
		BookViewerFragment viewer = getBookViewer();
		if (viewer != null)
			viewer.applySetting(setting);
	}

	@Override
	public void onHomeRequested()
	{
		refreshChrome();
		resetToBible();
	}

	@Override protected void refreshAppearance()
	{
		setupToolbar();
		updateActionBar();
		refreshTheme();
	}

	@Override
	public void onNavigationChanged()
	{
		refreshNavigation();
	}

	@Override
	public void onAnnotationAction(int action) {
		// The base class handles the action first; 201 and 202 then tell the viewer about the
		// deleted annotation or removed highlight.
		super.onAnnotationAction(action);
		switch (action)
		{
			case 201:
				BookViewerFragment viewer = getBookViewer();
				if (viewer != null)
					viewer.onAnnotationDeleted();
				break;
			case 202:
				BookViewerFragment viewer1 = getBookViewer();
				if (viewer1 != null)
					viewer1.onHighlightRemoved();
				break;
		}
	}

	@Override
	public void onEnterFullScreen()
	{
		enterFullScreen();
		notifyDrawerChanged();
	}

	@Override public void onRestartRequested()
	{
		restartActivity();
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data)
	{
		// Only request code 900 is acted on, by running the back logic.
		if (reqCode == 900)
			onBackPressed();
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// A 32-bit window format is set once the window exists.
		getWindow().setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	public void onBackPressed()
	{
		// Back is handled in order: open popups, the drawer, the fragment back stack (not while
		// editing), the editor, then page-specific cases; anything not handled falls through to
		// the default back behavior below.
		int pageType = getPageType();
		boolean popupShowing = shouldHandleBack();
		boolean handled = true;
		if (popupShowing)
		{
			dismissPopups();
		}
		else if (isDrawerOpen())
		{
			closeDrawer();
		}
		else if (hasBackStack() && !getLibrary().isEditing())
		{
			// Pops everything down to and including the base entry, then the page type is reset so
			// updateActionBar re-derives it.
			getSupportFragmentManager().popBackStackImmediate(getBackStackBase(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			onBackStackPopped();
			setPageType(0);
			updateActionBar();
		}
		else if (getLibrary().isEditing())
		{
			exitEditor();
		}
		else if (pageType == 3)
		{
			applySettingsChanges();
			// Settings changes are applied and the default back still runs.
			handled = false;
		}
		else if (pageType == 51)
		{
			closeAudioPanel();
			ContentsFragment contents = getContents();
			// With pending links the contents fragment steps back itself; otherwise the default
			// back runs.
			if (contents != null && getApp().hasPendingLinks())
			{
				contents.goBack();
			}
			else
			{
				handled = false;
			}
		}
		else if (pageType == 5)
		{
			// The calculator page sends the task to the background instead of going back.
			moveTaskToBack(true);
		}
		else
			handled = false;
		if (!handled)
		{
			closeAudioPanel();
			// The default back can throw IllegalStateException when there is nothing to go back
			// to; it is ignored.
			try
			{
				super.onBackPressed();
			}
			catch (IllegalStateException e)
			{
				// nothing to go back to
			}
			setPageType(0);
			updateActionBar();
			// If back lands on the contents page, the next pending link is consumed.
			if (getPageType() == 51)
				getApp().takePendingLink();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Orientation changes are only logged; the activity handles them itself.
		switch (newConfig.orientation)
		{
			case Configuration.ORIENTATION_PORTRAIT:
				Log.i("Configuration", "Orientation: portrait");
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				Log.i("Configuration", "Orientation: landscape");
				break;
		}
	}

	@Override
	protected void onCreate(Bundle state)
	{
		// Saved state is passed to the base class only when the reader is initialized; otherwise
		// null keeps fragments from being restored before data exists, and the upgrade screen
		// shows while ReaderLoadTask loads.
		super.onCreate(isInitialized() ? state : null);
		if (!isInitialized())
		{
			restarting = true;
			showUpgradeScreen();
			new ReaderLoadTask().execute();
		}

		rootView = getLayoutInflater().inflate(LayoutIds.activity_main, null);
		initDrawer();

		LinearLayout fragCont = (LinearLayout) rootView.findViewById(ResourceIds.fragment_container);
		// The container gets the id returned by getContainerId so fragment transactions and
		// findFragmentById use it.
		fragCont.setId(getContainerId());

		// A load is scheduled now only when initialized; otherwise onLoadComplete schedules it and
		// only the drawer is set up here.
		if (!restarting)
		{
			savedState = state;
			scheduleLoad();
		}
		else
			setupDrawer();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(MenuIds.actionbar_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// Unregisters before the base class tears down.
		unregisterDownloadReceiver();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls, such as processIntent's, see the new deep link.
		// Popups or the drawer are closed first.
		setIntent(intent);
		if (shouldHandleBack())
			dismissPopups();
		else if (isDrawerOpen())
			closeDrawer();
		closeAudioPanel();
		runWhenReady(new ConditionalActionCallback(this));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		// Home: with the drawer indicator on, up navigation runs only when possible and not on
		// types 5 or 24; a linked song on the book page opens its songs; contents on types 50 or
		// 51 open contents or a pending link; otherwise back.
		if (id == android.R.id.home)
		{
			if (drawerToggle.isDrawerIndicatorEnabled())
			{
				if (canNavigateUp() && isNotMenuPage())
					navigateUp();
			}
			else if (Book.isLinkedSong(getLibrary().getCurrentBook()) && getPageType() == 50)
				openSongs(getLibrary().getCurrentBook());
			else if (getLibrary().hasContents() &&
					(getPageType() == 51 ||
							getPageType() == 50))
			{
				openContentsOrCurrent();
			}
			else
				onBackPressed();
			return true;
		}

		// text and newParagraph are set only by the insert items; every other branch returns
		// before insertText.
		String text;
		boolean newParagraph;
		if (item.getItemId() == ResourceIds.menu_edit)
			startEditing();
		else
		{
			if (item.getItemId() == ResourceIds.menu_add_paragraph)
			{
				// Paragraph, poetry and subheading markers start a new paragraph; the footnote and
				// the bare backslash are inserted inline.
				text = "\\p ";
				newParagraph = true;
			}
			else if (item.getItemId() == ResourceIds.menu_add_poetry)
			{
				text = "\\q1 ";
				newParagraph = true;
			}
			else if (item.getItemId() == ResourceIds.menu_add_subheading)
			{
				text = "\\s ";
				newParagraph = true;
			}
			else if (item.getItemId() == ResourceIds.menu_add_footnote)
			{
				text = "\\f +  \\f*";
				newParagraph = false;
			}
			else if (item.getItemId() == ResourceIds.menu_add_other)
			{
				text = "\\";
				newParagraph = false;
			}
			else
			{
				if (item.getItemId() == ResourceIds.menu_undo)
					getEditHistory().undo();
				else if (item.getItemId() == ResourceIds.menu_redo)
					getEditHistory().redo();
				else if (item.getItemId() == ResourceIds.menu_search)
					openSearch();
				else if (item.getItemId() == ResourceIds.menu_show_audio)
					showAudio();
				else if (item.getItemId() == ResourceIds.menu_hide_audio)
					hideAudio();
				else if (item.getItemId() == ResourceIds.menu_font)
					showTextAppearance();
				else if (item.getItemId() == ResourceIds.menu_done)
				{
					// Done and delete act only on the note pages (63, 64).
					if (getPageType() == 63 || getPageType() == 64)
						endAnnotationEditing();
				}
				else if (item.getItemId() == ResourceIds.menu_delete)
				{
					if (getPageType() == 63 || getPageType() == 64)
						deleteAnnotation();
				}
				else if (item.getItemId() == ResourceIds.menu_share)
				{
					// The user list page (20) shares the selected users; other pages share the
					// annotation list if one is shown.
					if (getPageType() == 20)
						shareSelected();
					else
						shareCurrent();
				}
				else if (item.getItemId() == ResourceIds.menu_sort)
				{
					View anchor = findViewById(ResourceIds.menu_sort);
					showMenuPopup(anchor);
				}
				else if (item.getItemId() == ResourceIds.menu_clear_history)
					clearHistory();
				else
					return super.onOptionsItemSelected(item);
				return true;
			}
			insertText(text, newParagraph);
		}
		return true;
	}

	@Override
	public void onPause()
	{
		// Persisting and closing happen on pause, so position, history and preferences are saved
		// each time the screen is left.
		super.onPause();
		unregisterDownloadReceiver();
		endSession();
		closeAudioSettings();
		savePreferences();
		saveHistory();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Nothing is prepared while loading, because items depend on the library and
		// configuration.
		if (restarting || !isInitialized())
			return true;
		Typeface menuFont = getStyleHelper().getTypeface(this, getLibrary(), "ui.menu");
		boolean inEditMode = getLibrary().isEditing();
		MenuItem editItem = menu.findItem(ResourceIds.menu_edit);
		setMenuItemTitle(editItem, "Menu_Edit", menuFont);
		// Editing needs the "editor" feature and a writable library; the edit item hides once
		// editing starts.
		boolean canEdit = isFeatureEnabled("editor") && !getLibrary().isReadOnly();
		editItem.setVisible(canEdit && !inEditMode);
		MenuItem undoItem = menu.findItem(ResourceIds.menu_undo);
		MenuItem redoItem = menu.findItem(ResourceIds.menu_redo);

		EditHistory actions = getEditHistory();
		// Undo and redo show only in edit mode with a history, and only when there is something to
		// undo or redo.
		if (canEdit && inEditMode && actions != null)
		{
			undoItem.setVisible(actions.canUndo());
			redoItem.setVisible(actions.canRedo());
		}
		else
		{
			undoItem.setVisible(false);
			redoItem.setVisible(false);
		}

		MenuItem addItem = menu.findItem(ResourceIds.menu_add);
		setMenuItemTitle(addItem, "Editor_Insert", menuFont);
		addItem.setVisible(inEditMode);

		setMenuItemTitle(menu.findItem(ResourceIds.menu_add_paragraph), "Editor_Insert_Paragraph", menuFont);
		setMenuItemTitle(menu.findItem(ResourceIds.menu_add_poetry), "Editor_Insert_Poetry", menuFont);
		setMenuItemTitle(menu.findItem(ResourceIds.menu_add_subheading), "Editor_Insert_SubHeading", menuFont);
		setMenuItemTitle(menu.findItem(ResourceIds.menu_add_footnote), "Editor_Insert_Footnote", menuFont);
		setMenuItemTitle(menu.findItem(ResourceIds.menu_add_other), "Editor_Insert_Other", menuFont);

		final int pageType = getPageType();
		boolean isContentsPage = pageType == 51;
		boolean isEditNote = pageType == 63 || pageType == 64;
		boolean isBookPage = pageType == 50;
		boolean isSongPage = pageType == 52;
		boolean isAnnotationPage = pageType == 60 ||
				pageType == 62 ||
				pageType == 61;

		// determine whether we should show the hide/pause audio icon in the app bar
		boolean toggleVisible = isAudioToggleVisible();
		// Only one of show-audio and hide-audio is visible, chosen by the audio manager's
		// visibility.
		boolean audioVisible = getAudioManager().isVisible();
		MenuItem showAudioItem = menu.findItem(ResourceIds.menu_show_audio);
		MenuItem hideAudioItem = menu.findItem(ResourceIds.menu_hide_audio);
		showAudioItem.setVisible(toggleVisible && !audioVisible);
		hideAudioItem.setVisible(toggleVisible && audioVisible);

		MenuItem searchItem = menu.findItem(ResourceIds.menu_search);
		setMenuItemTitle(searchItem, "Menu_Search", menuFont);
		// Search appears on book, contents and song pages when the "search" feature is on.
		searchItem.setVisible(isFeatureEnabled("search") &&
				(isBookPage || isContentsPage || isSongPage));

		MenuItem fontItem = menu.findItem(ResourceIds.menu_font);
		fontItem.setIcon(getTintedDrawable(DrawableResources.ic_action_font_bigger_black, Color.WHITE));
		setMenuItemTitle(fontItem, "Menu_Text_Appearance", menuFont);
		fontItem.setVisible(isBookPage || isContentsPage);

		MenuItem deleteItem = menu.findItem(ResourceIds.menu_delete);
		deleteItem.setIcon(getTintedDrawable(DrawableResources.ic_delete_black_24dp, Color.WHITE));
		deleteItem.setVisible(isEditNote);

		MenuItem doneItem = menu.findItem(ResourceIds.menu_done);
		doneItem.setIcon(getTintedDrawable(DrawableResources.ic_done_black_24dp, Color.WHITE));
		doneItem.setVisible(isEditNote);

		MenuItem shareItem = menu.findItem(ResourceIds.menu_share);
		shareItem.setIcon(getTintedDrawable(DrawableResources.ic_share_black_24dp, Color.WHITE));
		shareItem.setVisible(isAnnotationPage || pageType == 20);

		MenuItem sortItem = menu.findItem(ResourceIds.menu_sort);
		sortItem.setIcon(getTintedDrawable(DrawableResources.ic_sort_black_24dp, Color.WHITE));
		sortItem.setVisible(isAnnotationPage);

		MenuItem clearItem = menu.findItem(ResourceIds.menu_clear_history);
		clearItem.setIcon(getTintedDrawable(DrawableResources.ic_delete_sweep_black_24dp, Color.WHITE));
		clearItem.setVisible(pageType == 70);

		// Runs last so it counts the final set of visible items.
		hideOverflowItems(menu);

		return true;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// onStart and onResume both register when needed, so a receiver exists whichever runs
		// first.
		if (downloadReceiver == null)
			registerDownloadReceiver();
		// While loading, the session starts from onLoadComplete instead.
		if (!restarting)
			startSession();
	}

	@Override
	public void onShowAudioSettingsMenu(View anchor)
	{
		showAudioSettingsPopup(anchor);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		if (downloadReceiver == null)
			registerDownloadReceiver();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		unregisterDownloadReceiver();
	}

	@Override public void onLayoutRequested()
	{
		openLayoutPicker();
	}

	@Override public void onSearchShown()
	{
		setPageType(2);
		updateActionBar();
	}

	@Override
	public void onAudioSettingsClosed() {
		closeAudioSettings();
		updateActionBar();
	}

	@Override
	public void onDoubleTap()
	{
		// Toggles full screen based on whether the action bar is showing, then tells the viewer.
		if (isFeatureEnabled("full-screen-double-tap"))
		{
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null && actionBar.isShowing())
				enterFullScreen();
			else
				refreshChrome();
			notifyFullScreenToggled();
			refreshBookViewer();
			notifyDrawerChanged();
		}
	}

	@Override
	public void onViewerRefresh()
	{
		refreshBookViewer();
	}

	@Override
	public void onThemeChanged()
	{
		// Each fragment that is present updates its own colors before the toolbar, title and
		// drawer are restyled.
		BookViewerFragment viewer = getBookViewer();
		if (viewer != null)
			viewer.onThemeChanged();
		SearchFragment search = getSearchFragment();
		if (search != null)
			search.onThemeChanged();
		ContentsFragment contents = getContents();
		if (contents != null)
			contents.onThemeChanged();

		setupToolbar();
		updateActionBar();
		refreshTheme();
	}

	@Override
	public void onLayoutChanged()
	{
		Book book = getLibrary().getCurrentBook();
		// The layout is refreshed even without a current book; with one, each visible collection
		// reloads its content.
		getLibrary().refreshLayout();
		if (book == null)
			return;
		for (BookCollection bible : getLibrary().getVisibleCollections())
		{
			getReaderState().reloadBookContent(bible);
		}

		// get(0) requires refreshLayout to leave at least one open collection.
		BookCollection firstBible = getLibrary().getVisibleCollections().get(0);
		String key = book.getId();
		// The first visible collection decides the book: the same id, else its first special book
		// for special codes, else its first book. The chapter is kept if that book has it, else
		// its first chapter; example: chapter 12 in a book with 10 chapters opens the first.
		Book selectedBook = firstBible.getBook(key);
		if (selectedBook == null)
		{
			if (BookCodes.isSpecial(key))
				selectedBook = firstBible.getFirstSpecialBook();
			if (selectedBook == null)
			{
				selectedBook = firstBible.getFirstBook();
			}
		}
		getLibrary().setCurrentBook(selectedBook);
		applyBookSelection(selectedBook);
		Chapter chapter = getLibrary().getCurrentChapter();
		int chapterNumber = chapter != null ? chapter.getNumber() : selectedBook.getFirstChapterNumber();

		openBookAt(selectedBook, !selectedBook.hasChapter(chapterNumber) ? selectedBook.getFirstChapterNumber() : chapterNumber, "", false);
	}

	@Override
	public void onAudioStopped()
	{
		closeAudioSettings();
		// The viewer hears that audio finished only when the manager still reports playing.
		if (getAudioManager().isPlaying())
		{
			BookViewerFragment viewer = getBookViewer();
			if (viewer != null)
				viewer.onAudioFinished();
		}
	}

	@Override
	public void onFontChanged()
	{
		BookViewerFragment viewer = getBookViewer();
		if (viewer != null)
			viewer.applyFontSize();
	}

	private Toolbar findToolbar(){ return (Toolbar) findViewById(ResourceIds.toolbar); }

	private int actionButtonWidth(){ return dpToPx(56); }

	private void applyPreferences() {
		SharedPreferences prefs = getAppPreferences();
		String key = "font-size";
		// Zero or missing values keep the configured defaults; these are the keys savePreferences
		// writes.
		int fontSize = prefs.getInt(key, 0);
		if (fontSize > 0)
		{
			getConfig().setFontSize(fontSize);
		}

		int contentsFontSize = prefs.getInt("contents-font-size", 0);
		if (contentsFontSize > 0)
		{
			getConfig().setContentsFontSize(contentsFontSize);
		}
		key = "color-theme";
		String theme = prefs.getString(key, "");
		if (StringUtils.isNotEmpty(theme))
			getConfig().setColorTheme(theme);
	}

	private void applyBookSelection(Book book) {
		// Opens the book in the current collection, then in each visible collection that has a
		// book with the same id, so parallel panes follow.
		getReaderState().openBook(getLibrary().getCurrentCollection(), book);

		// also select the same book in each of the other open texts
		String selBookCode = book.getId();
		for (BookCollection opentext : getLibrary().getVisibleCollections()) {
			Book other = opentext.getBook(selBookCode);
			if (other != null)
			{
				getReaderState().openBook(opentext, other);
			}
		}
	}

	private void changeFontSize(int fontSize) {
		// On the contents page the contents size changes, elsewhere the main size; the new size is
		// saved in both cases.
		boolean contentsDisplayed = getPageType() == 51;
		if (contentsDisplayed) {
			getConfig().setContentsFontSize(fontSize);
			ContentsFragment contents = getContents();
			if (contents != null)
				contents.applyFontSize();
		}
		else {
			getConfig().setFontSize(fontSize);

			BookViewerFragment viewer = getBookViewer();
			if (viewer != null)
				viewer.applyFontSize();
		}
		savePreferences();
	}

	private int chapterSelectorWidth()
	{
		// Zero when the selector is missing or hidden. Example at 2x density: 40 px of text plus a
		// 48 px arrow and 22 px of padding give 110 px.
		int selectorWidth = 0;
		if (selectorChapterView != null && selectorChapterView.getVisibility() == View.VISIBLE)
		{
			String chapterText = selectorChapterView.getText().toString();
			Paint p = selectorChapterView.getPaint();
			float width = p.measureText(chapterText);
			selectorWidth = (int) width;

			// If the chapter selector is clickable, ensure there's space for the drop down character
			if (selectorChapterView.isClickable())
			{
				selectorWidth += dpToPx(24);
			}

			selectorWidth += selectorChapterView.getPaddingLeft() + selectorChapterView.getPaddingRight();
		}
		return selectorWidth;
	}

	private BookViewerFragment getBookViewer()
	{
		// Finds the viewer by the "BookViewer" tag that openBookAt, onReferenceSelected and
		// openBookViewer use.
		Fragment result = getSupportFragmentManager().findFragmentByTag("BookViewer");
		return result != null ? (BookViewerFragment) result : null;
	}

	private void showAudioSettingsPopup(View anchor)
	{
		audioAdapter = new AudioMenuAdapter(this, getLibrary());
		// A single audio setting opens its dialog directly instead of a one-row popup.
		if (audioAdapter.getCount() == 1)
		{
			// only one item, so go directly to it
			showAudioSpeed();
		}
		else
		{
			audioPopup = new ListPopupWindow(this);
			audioPopup.setAdapter(audioAdapter);
			audioPopup.setAnchorView(anchor);
			Point size = measureAdapter(audioAdapter);
			audioPopup.setContentWidth(size.x);
			audioPopup.setHeight(size.y);
			audioPopup.setModal(true);
			audioPopup.setOnItemClickListener(new ItemClickDismissListener(this));
			audioPopup.show();
		}
	}

	final void showBookSelector()
	{
		showFragment(BookGridFragment.newInstance(), "BookGrid");
	}

	final void showChapterSelector()
	{
		showFragment(ChapterGridFragment.newInstance(), "ChapterGrid");
	}

	private void closeAudioSettings()
	{
		if (audioPopup != null && audioPopup.isShowing())
			audioPopup.dismiss();
	}

	private void openAbout()
	{
		showFragment(AboutFragment.newInstance(), "Fragment-About");
		setPageType(1);
		updateActionBar();
	}

	private void initDrawer()
	{
		// Views and the toggle are set up before configureDrawer and the listener, and before
		// setupDrawer runs later.
		drawerLayout = (DrawerLayout) rootView.findViewById(ResourceIds.drawer_layout);
		navigationView = (NavigationView) rootView.findViewById(ResourceIds.navigation_drawer);
		drawerToggle = new OwnerDrawerToggle(this, this, drawerLayout,
				StringIds.drawer_open, StringIds.drawer_close);
		configureDrawer();
		drawerLayout.addDrawerListener(drawerToggle);
	}

	final void openUsersAddPage()
	{
		// Page 1 of the users page is type 23, the value currentPageType derives for it.
		setUsersPage(1);
		setPageType(23);
		updateActionBar();
	}

	private void showImage(String image)
	{
		// Any previous image dialog is removed in the same transaction, and the transaction is
		// added to the back stack so back closes the dialog.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("ImageViewer");
		if (prev != null)
			ft.remove(prev);
		ft.addToBackStack(null);
		ImageViewerFragment.newInstance(image).show(ft, "ImageViewer");
	}

	final void showAudioSpeed()
	{
		// Without an "audio-speed" setting nothing happens; otherwise audio is stopped before the
		// dialog opens.
		Setting setting = getLibrary().getSettingsList().find("audio-speed");
		if (setting != null)
		{
			getAudioManager().stopAudioForSettings();
			showSettingDialog(setting, new AudioSpeedCallback(this));
		}
	}

	private PopupController getAnnotationController()
	{
		// Created once; toolbar height, status bar height and fragment manager are set again on
		// every call so the current values are used.
		if (annotationController == null)
		{
			annotationController = new PopupController(this, getLibrary(), rootView);
			annotationController.setSelectionCallback(new SelectionCallback(this));
		}
		annotationController.setToolbarHeight(getToolbarHeight());
		annotationController.setStatusBarHeight(getStatusBarHeight());
		annotationController.setFragmentManager(getSupportFragmentManager());
		return annotationController;
	}

	private int measureBookSelector(Book book) {
		int result = 0;
		if (selectorBookView != null)
		{
			String title = book.getName();
			if (StringUtils.isEmpty(title))
				title = book.getId();
			Style style = getConfig().getStyle("ui.selector.book", getLibrary().getCurrentCollection(), book);
			getStyleHelper().applyStyle(getLibrary(), selectorBookView, style, this);
			// The arrow and click are off when "book-select" is "none" or the collection has one
			// book.
			String val = getConfig().getFeatures().getString("book-select");
			// if book selection is None, or if there's only one book, disable the drop-down arrow
			boolean enabled = true;
			if (val != null && val.equals("none"))
				enabled = false;
			int listCount = getLibrary().getCurrentCollection().getBooks().size();
			boolean showDropdownArrow = enabled && listCount > 1;
			result = measureTitleWidth(title, showDropdownArrow);
			// One 56 dp button is reserved when the audio toggle is visible.
			int screenWidth = availableTitleWidth(isAudioToggleVisible() ? 1 : 0);
			// A title that does not fit switches to the short name; if still too wide, one
			// character is removed at a time and measured with "..." until it fits or becomes
			// empty.
			if (result > screenWidth)
			{
				if (StringUtils.isNotEmpty(book.getShortName()))
					title = book.getShortName();
				result = measureTitleWidth(title, showDropdownArrow);
			}
			if (result > screenWidth) {
				// shorten the title until it fits with an ellipsis
				while (result > screenWidth && StringUtils.isNotEmpty(title))
				{
					title = StringUtils.left(title, title.length() - 1);
					result = measureTitleWidth(title + "...", showDropdownArrow);
				}
				title = title + "...";
			}
			selectorBookView.setText(title);
			selectorBookView.setVisibility(View.VISIBLE);
			setSelectorEnabled(selectorBookView, showDropdownArrow);
		}
		return result;
	}

	private void clearHistory()
	{
		getApp().getDataManager().clearHistory();
		// The open history list, if any, is refreshed after the data is cleared.
		Fragment prev = getSupportFragmentManager().findFragmentByTag("History");
		if (prev != null)
		{
			HistoryFragment history = (HistoryFragment) prev;
			history.refresh();
		}
	}

	private void registerDownloadReceiver()
	{
		downloadReceiver = new DownloadCompleteReceiver(this);
		// Listens for the system download-complete broadcast.
		registerReceiver(downloadReceiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
	}

	private void openDownloads()
	{
		showFragment(DownloadsFragment.newInstance(), "Downloads");
		setPageType(71);
		updateActionBar();
	}

	private void shareSelected()
	{
		Fragment prev = getSupportFragmentManager().findFragmentById(getContainerId());
		if (prev instanceof UserListFragment)
		{
			UserListFragment users = (UserListFragment) prev;
			users.share();
		}
	}

	private void shareCurrent()
	{
		Fragment prev = getSupportFragmentManager().findFragmentById(getContainerId());
		if (prev instanceof AnnotationListFragment)
		{
			AnnotationListFragment list = (AnnotationListFragment) prev;
			list.share();
		}
	}

	private SearchInfo getSearchInfo()
	{
		return getLibrary().getSearchInfo();
	}

	private int availableTitleWidth(int audioCount)
	{
		// Example at 3x density: 1080 px screen minus 180 px inset, a 150 px chapter selector and
		// one 168 px audio button leaves 582 px.
		int menuWidth = toolbarInset();
		int buttonWidth = actionButtonWidth();
		int selectorWidth = chapterSelectorWidth();
		int screenWidth = UiUtils.getScreenWidth(this);
		return screenWidth - menuWidth - selectorWidth - buttonWidth * audioCount;
	}

	// chapter may be 0, for chapterless books
	private void openBookAt(Book book, int chapter, String verse, boolean fromHistory)
	{
		// Raised so onPageSelected ignores pager events while the new book loads.
		selecting = true;
		Library project = getLibrary();
		// releaseBook must run before setCurrentBook so that it still sees the previous book.
		getReaderState().releaseBook(project.getCurrentBook(), book);
		applyBookSelection(book);
		project.setCurrentBook(book);
		// Chapter 0 selects the introduction (null chapter) when the book has one, otherwise the
		// first chapter.
		project.setCurrentChapter(chapter > 0 ? book.getChapter(chapter) : book.hasIntroduction() ? null : book.getFirstChapter());
		project.setSelectedVerse(verse);
		project.getLayoutManager().setScrollToVerse(fromHistory);
		if (project.getCurrentChapter() != null)
			getChapterCache().cacheChapter(book, project.getCurrentChapter());
		showFragment(BookViewerFragment.newInstance(currentBook().getId()), "BookViewer");
		savePreferences();
		// The page type is set before updateActionBar so the book title and selectors appear.
		setPageType(50);
		updateActionBar();
		applyBackgroundColor();
		if (isFullScreenMode())
			enterFullScreen();
		sendScreenView(currentBook(), getLibrary().getCurrentChapter());
		closeAudioPanel();
		saveCurrentPosition();
		saveHistory();
		selecting = false;
	}

	private void openBookAtRef(Book book, Reference ref, boolean fromHistory)
	{
		// The verse number becomes a string; a reference without a verse gives an empty string.
		openBookAt(book, ref.getChapterNumber(), ref.hasVerse() ? Integer.toString(ref.getVerseNumber()) : "", fromHistory);
	}

	private void setSelectorEnabled(TextView view, boolean enabled)
	{
		view.setEnabled(enabled);
		int drawableId;
		if (enabled)
		{
			// In right-to-left scripts the arrow goes on the left. Enabled selectors get the
			// theme's selectable background; disabled ones lose the arrow, the background and
			// clicks.
			boolean leftIcon = isRightToLeft();
			Drawable dropDownIcon = getTintedDrawable(DrawableResources.ic_arrow_drop_down_black_24dp, Color.WHITE);
			Drawable left = leftIcon ? dropDownIcon : null;
			Drawable right = leftIcon ? null : dropDownIcon;
			view.setCompoundDrawablesWithIntrinsicBounds(left, null, right, null);
			TypedValue outValue = new TypedValue();
			getTheme().resolveAttribute(AttrIds.selectableItemBackground, outValue, true);
			view.setClickable(true);
			drawableId = outValue.resourceId;
		}
		else
		{
			drawableId = 0;
			view.setClickable(false);
			view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		view.setBackgroundResource(drawableId);
	}

	private void updateAudioTitle(Book book)
	{
		if (audioBar != null)
		{
			audioBar.setVisibility(View.VISIBLE);
			// The audio bar title combines the book title and the chapter label.
			TitleBuilder helper = new TitleBuilder(getLibrary());
			String subtitle = chapterLabel(book);
			String txt = helper.build(getLibrary().getCurrentCollection(), book, subtitle);
			audioBar.setTitle(txt);
		}
	}

	private void notifyAudioStateChanged(AudioState state)
	{
		BookViewerFragment viewer = getBookViewer();
		if (viewer != null)
			viewer.onAudioStateChanged(state);
	}

	private int measureChapterSelector(Book book)
	{
		int result = 0;
		if (selectorChapterView != null)
		{
			String chapterTitle = chapterLabel(book);
			// An empty chapter label hides the selector instead of showing an empty one.
			if (StringUtils.isNotEmpty(chapterTitle))
			{
				selectorChapterView.setText(chapterTitle);
				selectorChapterView.setVisibility(View.VISIBLE);
				setSelectorEnabled(selectorChapterView, isFeatureEnabled("show-chapter-selector"));
				result = chapterSelectorWidth();
			}
			else
			{
				hideChapterSelector();
			}
		}
		return result;
	}

	private void setAnnotationTitle(AnnotationType annotationType, String title)
	{
		setTitleText(translate(title), "ui.screen-title");
		updateTitleLayout();
	}

	private void openContentsFor(String menuId)
	{
		// Shows the given menu, closes audio and sets type 51.
		showFragment(ContentsFragment.newInstance(menuId), "Contents");
		closeAudioPanel();
		setPageType(51);
		updateActionBar();
		applyBackgroundColor();
	}

	private void selectReference(Reference ref)
	{
		Library project = getLibrary();
		BookCollection bible = project.getCollectionById(ref.getCollectionId());
		if (bible != null)
		{
			Book book = bible.getBook(ref.getBookId());
			if (book != null)
			{
				// A reference in another collection switches the single-pane layout to that
				// collection alone and refreshes the layout; unknown collections or books are
				// ignored.
				if (bible != project.getCurrentCollection())
				{
					project.getLayoutManager().setCurrentLayout(LayoutMode.SINGLE_PANE);
					Layout state = project.getLayoutManager().getLayouts().get(LayoutMode.SINGLE_PANE);
					state.getBookCollections().clear();    // this text, when selected directly, should be the only one chosen
					state.getBookCollections().addById(bible.getId());
					project.refreshLayout();
				}
				openBookAtRef(book, ref, false);
			}
		}
	}

	private void openContentsOrCurrent()
	{
		if (getLibrary().hasContents())
		{
			// A pending link is taken (consumed) before the home menu is used; without contents
			// nothing happens.
			openContentsFor(getApp().hasPendingLinks() ? getApp().takePendingLink() : getLibrary().getContentsConfig().getHomeMenu().getId());
		}
	}

	private void openContents()
	{
		// Replaces the container without a back-stack entry; initFromBundle updates the action bar
		// afterwards.
		if (isInitialized())
		{
			applyPreferences();
			ContentsFragment contents = ContentsFragment.newInstance(getLibrary().getContentsConfig().getHomeMenu().getId());
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			String tag = "Contents";
			ft.replace(getContainerId(), contents, tag);
			ft.commit();
			setPageType(51);
		}
	}

	private void openSearch()
	{
		// Search starts in the library before its fragment is shown.
		getLibrary().startSearch();
		showFragment(new SearchFragment(), "Search");
		setPageType(2);
		updateActionBar();
	}

	private void setTitleText(String txt, String key) {
		// The book selector or audio bar and the chapter selector are hidden so only the plain
		// title shows, with no width limit.
		hideTitle();
		hideChapterSelector();
		titleView.setMaxWidth(Integer.MAX_VALUE);
		titleView.setText(txt);
		titleView.setVisibility(View.VISIBLE);

		// Screen titles use the title typeface; other keys take the typeface from the style
		// helper.
		Typeface title = key.equals("ui.screen-title") ? getTitleTypeface(key) : getStyleHelper().getTypeface(this, getLibrary(), key);
		getStyleHelper().applyStyle(getLibrary(), titleView, key, title);
	}

	private void openUserManagement()
	{
		if (isUsersEnabled())
		{
			// User management waits for NetworkCheckCallback when users are enabled.
			runWhenReady(new NetworkCheckCallback(this));
		}
	}

	private void saveHistory()
	{
		getApp().getDataManager().saveHistory();
	}

	private void restartActivity()
	{
		// Starts a fresh main activity and finishes this one.
		Class cls = getMainActivityClass();
		startActivity(new Intent(this, cls));
		finish();
	}

	void openWithState(Bundle state)
	{
		// State is passed through RestoreStateCallback, which processIntent calls when deep links
		// are resolved.
		processIntent(new RestoreStateCallback(this, state));
	}

	private void openUsersListPage()
	{
		setUsersPage(2);
		setPageType(21);
		updateActionBar();
	}

	private void openBookmarks()
	{
		showFragment(AnnotationListFragment.newInstance(AnnotationType.BOOKMARK), "Annotation_Bookmarks");
		setPageType(60);
		updateActionBar();
	}

	private void openNotes()
	{
		showFragment(AnnotationListFragment.newInstance(AnnotationType.NOTE), "Annotation_Notes");
		setPageType(62);
		updateActionBar();
	}

	private void openHighlights()
	{
		showFragment(AnnotationListFragment.newInstance(AnnotationType.HIGHLIGHT), "Annotation_Highlights");
		setPageType(61);
		updateActionBar();
	}

	private ContentsFragment getContents()
	{
		Fragment prev = getSupportFragmentManager().findFragmentByTag("Contents");
		return prev != null ? (ContentsFragment) prev : null;
	}

	private SearchFragment getSearchFragment()
	{
		Fragment prev = getSupportFragmentManager().findFragmentByTag("Search");
		return prev != null ? (SearchFragment) prev : null;
	}

	private void openSettings()
	{
		showFragment(new SettingsFragment(), "Fragment-Settings");
		setPageType(3);
		updateActionBar();
	}

	private void openShare()
	{
		showFragment(new ShareFragment(), "Share");
		setPageType(4);
		updateActionBar();
	}

	private void openHistory()
	{
		showFragment(HistoryFragment.newInstance(), "History");
		setPageType(70);
		updateActionBar();
	}

	private void openUsersList()
	{
		if (isUsersEnabled())
		{
			showFragment(UserListFragment.newInstance(), "Fragment-Users-List");
			setPageType(20);
			updateActionBar();
		}
	}

	private void openUsersAdd()
	{
		if (isUsersEnabled())
		{
			AddUserFragment frag = AddUserFragment.newInstance();
			frag.setListener(new StringResolverCallback(this));
			showFragment(frag, "Fragment-Users-Add");
			// The page type is derived from the new fragment, since add-user gives 22 or 24
			// depending on the access mode.
			currentPageType();
			updateActionBar();
		}
	}

	private void openSongsPage()
	{
		if (isInitialized())
		{
			// Like openContents, it replaces the container without back stack or action-bar
			// update.
			applyPreferences();
			Book book = getReaderState().getCurrentBook();
			getLibrary().setCurrentBook(book);
			SongsFragment panel = SongsFragment.newInstance(book.getId());
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			String tag = "Songs";
			ft.replace(getContainerId(), panel, tag);
			ft.commit();
			setPageType(52);
		}
	}

	private int audioBarWidth(){ return getToolbarWidth() - toolbarInset() - actionButtonWidth(); }

	private void openBookViewer()
	{
		if (isInitialized())
		{
			// The current book must be set before the viewer is created with its id; non-"Normal"
			// color themes restyle the toolbar again.
			loadCurrentBook();
			applyPreferences();
			if (!getConfig().getColorTheme().equals("Normal"))
				setupToolbar();
			BookViewerFragment panel = BookViewerFragment.newInstance(getLibrary().getCurrentBook().getId());
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			String tag = "BookViewer";
			ft.replace(getContainerId(), panel, tag);
			setPageType(50);
			// Allows the commit even if the activity state was already saved.
			ft.commitAllowingStateLoss();
			sendScreenView(currentBook(), getLibrary().getCurrentChapter());
		}
	}

	private void openLayoutPicker()
	{
		// The picker opens only when more than one layout exists; an old picker is removed first.
		if (getConfig().getLayouts().hasMultiple())
		{
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

			final String layoutTag = "Layout";
			Fragment prev = getSupportFragmentManager().findFragmentByTag(layoutTag);
			if (prev != null)
				ft.remove(prev);

			ft.addToBackStack(null);
			LayoutDialogFragment.newInstance(getLibrary()).show(ft, layoutTag);
		}
	}

	private void endAnnotationEditing() {
		// The note is saved, or deleted below, before back closes the page.
		Fragment prev = getSupportFragmentManager().findFragmentByTag("Annotation_Note");
		NoteEditFragment note = prev != null ? (NoteEditFragment) prev : null;
		if (note != null)
			note.save();
		onBackPressed();
	}

	private void deleteAnnotation() {
		Fragment prev = getSupportFragmentManager().findFragmentByTag("Annotation_Note");
		NoteEditFragment note = prev != null ? (NoteEditFragment) prev : null;
		if (note != null)
			note.delete();
		onBackPressed();
	}

	private Book currentBook()
	{
		return getLibrary().getCurrentBook();
	}

	private AudioManager getAudioManager()
	{
		return getApp().getAudioManager();
	}

	Fragment getCurrentFragment()
	{
		return getSupportFragmentManager().findFragmentById(getContainerId());
	}

	private void showAudio()
	{
		getAudioManager().show();
		BookViewerFragment viewer = getBookViewer();
		// The viewer is told audio appeared, then the menu swaps the toggle item.
		if (viewer != null)
		{
			viewer.onAudioShown(false);
		}
		refreshOptionsMenu();
	}

	private int toolbarInset(){ return dpToPx(60); }

	private int dpToPx(int dp){ return UiUtils.dpToPx(this, dp); }

	private void openSongs(Book book)
	{
		// Selection applied and current book set before the songs fragment opens.
		applyBookSelection(book);
		getLibrary().setCurrentBook(book);
		showFragment(SongsFragment.newInstance(book.getId()), "Songs");
		closeAudioPanel();
		setPageType(52);
		updateActionBar();
		applyBackgroundColor();
	}

	private void notifyFullScreenToggled()
	{
		BookViewerFragment viewer = getBookViewer();
		if (viewer != null)
			viewer.onFullScreenToggled();
	}

	private void updateTitleForBook(Book book)
	{
		hideTitleView();
		if (selectorBookView != null)
		{
			// The title offset is the sum of both selector widths; with the audio bar it is the
			// bar width.
			int chapterWidth = measureChapterSelector(book);
			int bookWidth = measureBookSelector(book);
			popupTitleOffset = chapterWidth + bookWidth;
		}
		else
		{
			updateAudioTitle(book);
			popupTitleOffset = audioBarWidth();
		}
	}

	private String chapterLabel(Book book)
	{
		String result = "";
		// Empty when the feature is off. Songs pages show "1". A single-chapter book with one
		// chapter shows nothing. Otherwise a chapter's label or formatted number (example: chapter
		// 3 without a label formats "3") is used; the introduction or a missing chapter shows the
		// introduction symbol if the book has one.
		if (isFeatureEnabled("show-chapter-number-on-app-bar"))
		{
			Chapter chapter = getLibrary() != null ?
				getLibrary().getCurrentChapter() :
				null;
			int chapterCount = book != null ? book.getChapterCount() : 0;
			if (getPageType() == 52)
			{
				result = "1";
			}
			else if (book == null || !book.isSingleChapter() || chapterCount != 1)
			{
				if (chapter != null && !chapter.isIntroduction())
				{
					if (chapterCount != 1 || chapter.hasNumberLabel())
					{
						if (chapter.hasLabel())
						{
							result = chapter.getLabel();
						}
						else
						{
							String chapterName = chapter.getNumberText();
							result = getLibrary().getCollection(book).getChapterNumbers().format(chapterName);
						}
					}
				}
				else if (book != null && book.hasIntroduction())
				{
					result = translate("Chapter_Introduction_Symbol");
				}
			}
		}
		return result;
	}

	void processIntent(ReadyCallback callback)
	{
		DeepLinkConfig deepLinks = getConfig().getDeepLinkConfig();
		// Parameters are cleared every time, so an intent without a deep link leaves no stale
		// "ref".
		getDeepLinkHandler().getParameters().clear();
		if (deepLinks.isEnabled())
		{
			Intent intent = getIntent();
			if (intent != null)
			{
				String action = intent.getAction();
				if (StringUtils.isNotEmpty(action))
				{
					Uri data = intent.getData();
					String url;
					if (data != null)
						url = data.toString();
					else
						url = "";
					Log.i("DeepLink", "Action: " + action + " Data: " + url);
					if (StringUtils.isNotEmpty(url))
					{
						Iterator<DeepLinkPrefix> iterator = deepLinks.getPrefixes().iterator();
						while (iterator.hasNext())
						{
							DeepLinkPrefix prefix = iterator.next();
							// Prefixes match case-insensitively and the first match wins. Example:
							// prefix + "//abc?audio=1" gives ref "abc" and query "audio=1"; a path
							// of "/" becomes empty.
							if (url.toLowerCase().startsWith(prefix.getPrefix().toLowerCase()))
							{
								String path = url.substring(prefix.getPrefix().length());
								int queryStart = path.indexOf('?');
								String query;
								if (queryStart >= 0)
								{
									query = path.substring(queryStart + 1);
									path = path.substring(0, queryStart);
								}
								else
								{
									query = "";
								}
								while (path.startsWith("/"))
								{
									if (path.length() > 1)
										path = path.substring(1);
									else
										path = "";
								}
								getDeepLinkHandler().getParameters().put("ref", path);
								getDeepLinkHandler().getParameters().parseQuery(query);
								break;
							}
						}
					}
				}
			}
		}
		// Deferred links are left to the handler with the callback; otherwise the callback runs at
		// once.
		if (deepLinks.isDeferredEnabled() && !getDeepLinkHandler().isDeferredHandled())
			getDeepLinkHandler().handleDeferred(this, callback);
		else if (callback != null)
			callback.onReady();
	}

	private void saveCurrentPosition()
	{
		Library project = getLibrary();
		Book book = project.getCurrentBook();
		BookCollection bible = project.getCurrentCollection();
		Chapter chapter = project.getCurrentChapter();
		// Chapter 0 records the introduction or a missing chapter; the position is added to
		// history.
		int chapterNumber = chapter != null ? chapter.getNumber() : 0;
		String verse = project.getSelectedVerse();
		Reference ref = new Reference(bible.getId(), book.getId(), chapterNumber, verse);
		getApp().getDataManager().getHistory().add(ref);
	}

	private void notifyViewerReset()
	{
		BookViewerFragment viewer = getBookViewer();
		if (viewer != null)
			viewer.resetPopups();
	}

	// lower values are kept visible in the app bar first
	int menuItemPriority(MenuItem item)
	{
		int itemId = item.getItemId();
		if (itemId == ResourceIds.menu_show_audio || itemId == ResourceIds.menu_hide_audio)
			return 1;
		if (itemId == ResourceIds.menu_font)
			return 5;
		if (itemId == ResourceIds.menu_search)
			return 10;
		return 100;
	}

	// handles the last path segment of a command link
	private void handlePanelCommand(String command)
	{
		// Only the last path segment counts. Example: "x/y/B" gives "B" and refreshes the audio
		// panel; a string without "/" is used whole.
		int lastIndexOf = command.lastIndexOf("/");
		if (lastIndexOf >= 0)
		{
			command = command.substring(lastIndexOf + 1);
		}
		if (command.equals("B"))
			refreshAudioPanel();
		else if (command.equals("C"))
			refreshAnnotationPanel();
	}

	private void insertText(String text, boolean newParagraph)
	{
		BookViewerFragment viewer = getBookViewer();
		if (viewer != null)
			viewer.insertText(text, newParagraph);
	}

	private boolean hasAudio(Book book, Chapter chapter)
	{
		// Full-screen books use the book's audio; others need a chapter with audio.
		return Book.isFullScreenBook(book) ? book.hasAudio() : chapter != null && chapter.hasAudio();
	}

	private void dismissPopups()
	{
		// Reads the field so no controller is created just to dismiss it.
		PopupController controller = annotationController;
		if (controller != null)
			controller.dismiss();
		BookViewerFragment viewer = getBookViewer();
		if (viewer != null)
			viewer.dismissPopups();
	}

	private void resetToBible()
	{
		notifyViewerReset();
		// The current position and pending links are cleared before the home contents menu opens;
		// nothing opens without one.
		getLibrary().setCurrentBook(null);
		getLibrary().setCurrentChapter(null);
		getApp().clearPendingLinks();
		ContentsMenu menu = getLibrary().getContentsConfig().getHomeMenu();
		if (menu != null)
			openContentsFor(menu.getId());
	}

	private void savePreferences()
	{
		// Saved only when initialized and a book is current. The font and theme keys are the ones
		// applyPreferences reads; apply writes in the background, then the settings backup is
		// notified.
		if (isInitialized() && getLibrary().getCurrentBook() != null)
		{
			SharedPreferences.Editor editor = getAppPreferences().edit();
			editor.putString("book", getLibrary().getCurrentBook().getId());
			editor.putInt("chapter", getLibrary().getCurrentChapter() != null ? getLibrary().getCurrentChapter().getNumber() : 0);
			editor.putInt("font-size", getLibrary().getLayoutManager().getFontSize());
			editor.putInt("contents-font-size", getLibrary().getLayoutManager().getContentsFontSize());
			editor.putString("color-theme", getLibrary().getLayoutManager().getColorTheme());
			getReaderState().saveLayouts(editor);
			editor.apply();
			getSettingsBackup().dataChanged();
		}
	}

	private Reference getPendingRef()
	{
		String refText = getDeepLinkHandler().getParameters().get("ref");
		Reference ref;
		if (StringUtils.isNotEmpty(refText))
		{
			ref = new Reference(refText);
			// A book-only reference with a code the library lacks tries the alternate code; no
			// "ref" parameter gives null.
			if (ref.hasBookOnly() && !getLibrary().hasBook(ref.getBookId()))
			{
				String code = BookCodes.getAlternateCode(ref.getBookId());
				if (StringUtils.isNotEmpty(code))
					ref.setBookId(code);
			}
		}
		else
		{
			ref = null;
		}
		return ref;
	}
}
