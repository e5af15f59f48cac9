/*
 * Holds a flat table of named int identifiers in one final class, so other code can refer to each
 * value by name rather than by raw number. There are no methods and no instance state; the only
 * behaviour is class initialization. Most fields get their value in the declaration and are
 * compile-time constants. The rest are blank finals that the static block at the end assigns when
 * the class is first initialized, and the Java compiler treats the two groups differently.
 */
package app.book.manager;

/**
 * Being final, the class can't be subclassed, but it declares no constructor, so Java supplies a
 * public no-argument one. An instance would carry nothing, because every field is static.
 */
public final class ResourceIds {
	/**
	 * A field initialized in its declaration with a literal is a constant expression. The compiler
	 * copies its value into the class files of any code that reads it, so changing the number here
	 * has no effect on already compiled readers until they are rebuilt. Such a field can also
	 * serve as a case label in a switch.
	 */
	public static final int VerticalLine=2131296262;
	public static final int action0=2131296263;
	public static final int action_bar=2131296264;
	public static final int action_bar_activity_content=2131296265;
	public static final int action_bar_container=2131296266;
	public static final int action_bar_root=2131296267;
	public static final int action_bar_spinner=2131296268;
	public static final int action_bar_subtitle=2131296269;
	public static final int action_bar_title=2131296270;
	public static final int action_container=2131296271;
	public static final int action_context_bar=2131296272;
	public static final int action_divider=2131296273;
	public static final int action_image=2131296274;
	public static final int action_menu_divider=2131296275;
	public static final int action_menu_presenter=2131296276;
	public static final int action_mode_bar=2131296277;
	public static final int action_mode_bar_stub=2131296278;
	public static final int action_mode_close_button=2131296279;
	public static final int action_text=2131296280;
	public static final int actions=2131296281;
	public static final int activity_chooser_view_content=2131296282;
	public static final int add=2131296283;
	public static final int alertTitle=2131296284;
	/**
	 * Values rise with declaration order but are not contiguous: alertTitle is 2131296284 and
	 * async is 2131296289, so nothing can assume that the next field is always the previous value
	 * plus one.
	 */
	public static final int async=2131296289;
	public static final int auto=2131296290;
	/**
	 * A blank final like this one is not a constant expression, even though its value never
	 * changes after initialization. Reading it loads and initializes ResourceIds at run time
	 * instead of being inlined, and it cannot be used as a switch case label. The static block
	 * must assign it exactly once, or the class will not compile.
	 */
	public static final int barAudioControls;
	public static final int barButtons=2131296294;
	public static final int barSearchProgress;
	public static final int base_layout=2131296296;
	public static final int blocking=2131296298;
	public static final int bottom=2131296299;
	/**
	 * bottomToolbars still fits the ascending sequence although it is set in the static block:
	 * bottom is 2131296299, bottomToolbars 2131296300, and btnCancel 2131296301.
	 */
	public static final int bottomToolbars;
	public static final int btnCancel;
	public static final int btnDone;
	public static final int btnOK;
	public static final int btnSearch;
	public static final int btnSearchProgress;
	public static final int btnShareApkFile=2131296306;
	public static final int btnShareLink=2131296307;
	/**
	 * button0 through button9 hold ten consecutive values, 2131296308 to 2131296317, in digit
	 * order.
	 */
	public static final int button0=2131296308;
	public static final int button1=2131296309;
	public static final int button2=2131296310;
	public static final int button3=2131296311;
	public static final int button4=2131296312;
	public static final int button5=2131296313;
	public static final int button6=2131296314;
	public static final int button7=2131296315;
	public static final int button8=2131296316;
	public static final int button9=2131296317;
	public static final int buttonBack=2131296318;
	public static final int buttonClear=2131296319;
	public static final int buttonPanel=2131296320;
	/**
	 * The button_ group runs consecutively from 2131296321 for button_backspace to 2131296330 for
	 * button_point, and follows the alphabetical order of the names rather than any keypad layout.
	 */
	public static final int button_backspace=2131296321;
	public static final int button_clear=2131296322;
	public static final int button_divide=2131296323;
	public static final int button_equals=2131296324;
	public static final int button_invisible1=2131296325;
	public static final int button_invisible2=2131296326;
	public static final int button_minus=2131296327;
	public static final int button_multiply=2131296328;
	public static final int button_plus=2131296329;
	public static final int button_point=2131296330;
	public static final int cancel_action=2131296331;
	public static final int center=2131296332;
	public static final int checkbox=2131296335;
	/**
	 * chkAccents (2131296336) and chkWholeWords (2131296337) sit between checkbox at 2131296335
	 * and chronometer at 2131296338, so the blank finals interleave with the inline constants by
	 * name.
	 */
	public static final int chkAccents;
	public static final int chkWholeWords;
	public static final int chronometer=2131296338;
	public static final int container=2131296345;
	public static final int containerId;
	public static final int content=2131296347;
	public static final int contentPanel=2131296348;
	public static final int coordinator=2131296349;
	public static final int custom=2131296350;
	public static final int customPanel=2131296351;
	public static final int decor_content_parent=2131296356;
	public static final int default_activity_button=2131296357;
	public static final int design_bottom_sheet=2131296358;
	public static final int design_menu_item_action_area=2131296359;
	public static final int design_menu_item_action_area_stub=2131296360;
	public static final int design_menu_item_text=2131296361;
	public static final int design_navigation_view=2131296362;
	public static final int display=2131296364;
	/**
	 * drawer_layout gets 2131296365 in the static block, between display at 2131296364 and
	 * edit_query at 2131296371.
	 */
	public static final int drawer_layout;
	public static final int edit_query=2131296371;
	public static final int editor;
	public static final int editorPage=2131296373;
	public static final int edtSearch;
	public static final int edtText;
	public static final int end=2131296376;
	public static final int end_padder=2131296377;
	public static final int expand_activities_button=2131296381;
	public static final int expanded_menu=2131296382;
	public static final int fill=2131296383;
	public static final int filled=2131296386;
	public static final int fixed=2131296387;
	public static final int forever=2131296388;
	public static final int fragment_container;
	public static final int ghost_view=2131296390;
	public static final int group_divider=2131296393;
	public static final int home=2131296394;
	public static final int icon=2131296397;
	public static final int icon_group=2131296398;
	public static final int image=2131296401;
	public static final int imageView1=2131296402;
	public static final int imgGraphic=2131296403;
	public static final int imgView=2131296404;
	public static final int info=2131296405;
	public static final int inputLayout=2131296406;
	public static final int insideView;
	public static final int italic=2131296408;
	public static final int item_bottom_border;
	public static final int item_context;
	public static final int item_number;
	public static final int item_reference;
	public static final int item_title;
	public static final int item_touch_helper_previous_elevation=2131296414;
	public static final int keypad=2131296415;
	public static final int labeled=2131296416;
	public static final int largeLabel=2131296417;
	public static final int layout=2131296418;
	/**
	 * lblCollection1 to lblCollection3 are 2131296419 to 2131296421, and spnCollection1 to
	 * spnCollection3 further down are 2131296547 to 2131296549. The numeric suffixes line up with
	 * their order in both groups.
	 */
	public static final int lblCollection1;
	public static final int lblCollection2;
	public static final int lblCollection3;
	public static final int lblSearchInfoLeft;
	public static final int lblSearchInfoRight;
	public static final int lblSearchProgress;
	public static final int lblTitle;
	public static final int left=2131296426;
	public static final int line1=2131296427;
	public static final int line3=2131296428;
	public static final int listMode=2131296429;
	public static final int list_item=2131296430;
	public static final int lstView;
	public static final int masked=2131296433;
	public static final int media_actions=2131296434;
	/**
	 * The eighteen menu_ fields, menu_add through menu_undo, are all blank finals and take the
	 * unbroken run 2131296435 to 2131296452, in the same alphabetical order as declared here.
	 */
	public static final int menu_add;
	public static final int menu_add_footnote;
	public static final int menu_add_other;
	public static final int menu_add_paragraph;
	public static final int menu_add_poetry;
	public static final int menu_add_subheading;
	public static final int menu_clear_history;
	public static final int menu_delete;
	public static final int menu_done;
	public static final int menu_edit;
	public static final int menu_font;
	public static final int menu_hide_audio;
	public static final int menu_redo;
	public static final int menu_search;
	public static final int menu_share;
	public static final int menu_show_audio;
	public static final int menu_sort;
	public static final int menu_undo;
	public static final int message=2131296453;
	public static final int mini=2131296456;
	public static final int mtrl_child_content_container=2131296460;
	public static final int mtrl_internal_children_alpha_tag=2131296461;
	public static final int multiply=2131296462;
	public static final int navImage;
	public static final int navTitle=2131296464;
	/**
	 * nav_menu_group_1 to nav_menu_group_5 are assigned 2131296465 to 2131296469, directly after
	 * navImage at 2131296463 and navTitle at 2131296464.
	 */
	public static final int nav_menu_group_1;
	public static final int nav_menu_group_2;
	public static final int nav_menu_group_3;
	public static final int nav_menu_group_4;
	public static final int nav_menu_group_5;
	public static final int navigation_drawer;
	public static final int navigation_header_container=2131296471;
	public static final int none=2131296473;
	public static final int normal=2131296474;
	public static final int noteFrame;
	public static final int notification_background=2131296476;
	public static final int notification_main_column=2131296477;
	public static final int notification_main_column_container=2131296478;
	public static final int outline=2131296479;
	public static final int outsideView=2131296480;
	/**
	 * pager, pagerContainer and pagerFrame are 2131296481, 2131296482 and 2131296483, which places
	 * them between outsideView at 2131296480 and parallax at 2131296484.
	 */
	public static final int pager;
	public static final int pagerContainer;
	public static final int pagerFrame;
	public static final int parallax=2131296484;
	public static final int parentPanel=2131296485;
	public static final int parent_matrix=2131296486;
	public static final int pin=2131296488;
	public static final int popupView=2131296489;
	public static final int progress_circular=2131296491;
	public static final int progress_horizontal=2131296492;
	public static final int radio=2131296493;
	public static final int right=2131296494;
	public static final int right_icon=2131296495;
	public static final int right_side=2131296496;
	public static final int save_image_matrix=2131296497;
	public static final int save_non_transition_alpha=2131296498;
	public static final int save_scale_type=2131296499;
	public static final int screen=2131296500;
	public static final int scrollIndicatorDown=2131296502;
	public static final int scrollIndicatorUp=2131296503;
	public static final int scrollView=2131296504;
	public static final int scrollable=2131296505;
	/**
	 * searchEntry (2131296506) and searchResults (2131296507) come just before search_badge at
	 * 2131296508, because capital letters sort before the underscore in these names.
	 */
	public static final int searchEntry;
	public static final int searchResults;
	public static final int search_badge=2131296508;
	public static final int search_bar=2131296509;
	public static final int search_button=2131296510;
	public static final int search_close_btn=2131296511;
	public static final int search_edit_frame=2131296512;
	public static final int search_go_btn=2131296513;
	public static final int search_mag_icon=2131296514;
	public static final int search_plate=2131296515;
	public static final int search_src_text=2131296516;
	public static final int search_voice_btn=2131296517;
	public static final int seekBar1;
	public static final int select_dialog_listview=2131296530;
	public static final int selected=2131296531;
	public static final int shadow=2131296534;
	public static final int shadowLine;
	public static final int shortcut=2131296536;
	public static final int smallLabel=2131296540;
	public static final int snackbar_action=2131296541;
	public static final int snackbar_text=2131296542;
	public static final int spacer=2131296545;
	public static final int split_action_bar=2131296546;
	public static final int spnCollection1;
	public static final int spnCollection2;
	public static final int spnCollection3;
	public static final int src_atop=2131296550;
	public static final int src_in=2131296551;
	public static final int src_over=2131296552;
	public static final int start=2131296553;
	public static final int status_bar_latest_event_content=2131296554;
	public static final int stretch=2131296555;
	public static final int submenuarrow=2131296557;
	public static final int submit_area=2131296558;
	public static final int tabMode=2131296559;
	public static final int tabs;
	public static final int tag_transition_group=2131296561;
	public static final int tag_unhandled_key_event_manager=2131296562;
	public static final int tag_unhandled_key_listeners=2131296563;
	public static final int text=2131296564;
	public static final int text2=2131296565;
	public static final int textSpacerNoButtons=2131296566;
	public static final int textSpacerNoTitle=2131296567;
	public static final int text_edit=2131296569;
	public static final int text_input_password_toggle=2131296570;
	public static final int text_result=2131296571;
	public static final int textinput_counter=2131296573;
	public static final int textinput_error=2131296574;
	public static final int textinput_helper_text=2131296575;
	public static final int time=2131296576;
	public static final int title=2131296578;
	public static final int titleDividerNoCustom=2131296579;
	public static final int title_template=2131296580;
	/**
	 * toolbar and toolbar_controls receive 2131296581 and 2131296582, between title_template at
	 * 2131296580 and top at 2131296583.
	 */
	public static final int toolbar;
	public static final int toolbar_controls;
	public static final int top=2131296583;
	public static final int topPanel=2131296584;
	public static final int touch_outside=2131296586;
	public static final int transition_current_scene=2131296587;
	public static final int transition_layout_save=2131296588;
	public static final int transition_position=2131296589;
	public static final int transition_scene_layoutid_cache=2131296590;
	public static final int transition_transform=2131296591;
	/**
	 * txtTitle is 2131296592 and txvMenuItem 2131296593, between transition_transform at
	 * 2131296591 and uniform at 2131296594.
	 */
	public static final int txtTitle;
	public static final int txvMenuItem;
	public static final int uniform=2131296594;
	public static final int unlabeled=2131296595;
	public static final int up=2131296596;
	public static final int videoView=2131296598;
	/**
	 * From videoView at 2131296598 up to visible at 2131296607, the view fields take every value
	 * in order, whether they are set inline or in the static block.
	 */
	public static final int viewButtons;
	public static final int viewInfo=2131296600;
	public static final int viewLine=2131296601;
	public static final int viewProgress;
	public static final int viewSwitcher;
	public static final int view_offset_helper=2131296604;
	public static final int viewerContainer;
	public static final int viewerPage;
	public static final int visible=2131296607;
	public static final int webView=2131296608;
	/**
	 * wrap_content is the last and largest value in the table; anything added after it in name
	 * order would need a higher number to keep the ascending pattern.
	 */
	public static final int wrap_content=2131296610;

	static {
		// The assignments run in no particular order, which is harmless because none of them reads
		// another field. Adding a blank final above requires a matching line here, and removing
		// one requires deleting its line, since the compiler rejects an unassigned blank final and
		// an assignment to an undeclared name alike. Until this block finishes, other code that
		// reads these fields during initialization would see 0.
		bottomToolbars=2131296300;
		viewerPage=2131296606;
		barAudioControls=2131296293;
		navImage=2131296463;
		item_title=2131296413;
		viewButtons=2131296599;
		toolbar=2131296581;
		lblCollection2=2131296420;
		noteFrame=2131296475;
		viewSwitcher=2131296603;
		shadowLine=2131296535;
		btnDone=2131296302;
		lblCollection1=2131296419;
		searchResults=2131296507;
		spnCollection1=2131296547;
		fragment_container=2131296389;
		menu_add_paragraph=2131296438;
		lblSearchInfoLeft=2131296422;
		menu_clear_history=2131296441;
		lblSearchProgress=2131296424;
		lblCollection3=2131296421;
		viewProgress=2131296602;
		menu_search=2131296448;
		editor=2131296372;
		menu_add_other=2131296437;
		menu_delete=2131296442;
		menu_edit=2131296444;
		drawer_layout=2131296365;
		item_reference=2131296412;
		lblTitle=2131296425;
		searchEntry=2131296506;
		menu_redo=2131296447;
		toolbar_controls=2131296582;
		txtTitle=2131296592;
		pagerFrame=2131296483;
		tabs=2131296560;
		lstView=2131296431;
		menu_add=2131296435;
		edtText=2131296375;
		nav_menu_group_4=2131296468;
		navigation_drawer=2131296470;
		menu_done=2131296443;
		insideView=2131296407;
		menu_show_audio=2131296450;
		menu_sort=2131296451;
		// seekBar1 is 2131296521, which leaves a gap after search_voice_btn at 2131296517 and
		// before select_dialog_listview at 2131296530.
		seekBar1=2131296521;
		nav_menu_group_5=2131296469;
		nav_menu_group_2=2131296466;
		containerId=2131296346;
		btnSearch=2131296304;
		nav_menu_group_1=2131296465;
		lblSearchInfoRight=2131296423;
		pagerContainer=2131296482;
		menu_hide_audio=2131296446;
		pager=2131296481;
		btnCancel=2131296301;
		menu_undo=2131296452;
		txvMenuItem=2131296593;
		item_context=2131296410;
		item_bottom_border=2131296409;
		spnCollection2=2131296548;
		viewerContainer=2131296605;
		barSearchProgress=2131296295;
		btnSearchProgress=2131296305;
		menu_add_poetry=2131296439;
		menu_font=2131296445;
		chkAccents=2131296336;
		btnOK=2131296303;
		menu_add_footnote=2131296436;
		spnCollection3=2131296549;
		menu_add_subheading=2131296440;
		nav_menu_group_3=2131296467;
		chkWholeWords=2131296337;
		// edtSearch (2131296374) and edtText (2131296375) fall between editorPage at 2131296373
		// and end at 2131296376, and editor, assigned earlier in this block as 2131296372,
		// precedes them.
		edtSearch=2131296374;
		item_number=2131296411;
		// menu_share is the final assignment. Its value 2131296449 sits between menu_search at
		// 2131296448 and menu_show_audio at 2131296450, so reordering these lines changes nothing
		// at run time.
		menu_share=2131296449;
	}
}
