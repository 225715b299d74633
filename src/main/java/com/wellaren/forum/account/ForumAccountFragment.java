/*
 * Shows a forum module's account screen as two cards: one headed by the signed-in user's name and
 * avatar that lists account actions, and one that lists forum navigation rows. When the activity
 * is created, the module id from the fragment arguments selects a ForumAccess from the forum
 * store, and both cards are hidden. A LoadAccountTask then fetches whatever config or user is
 * missing, builds fresh cards from the account's state and fades out the progress bar. Row clicks
 * dispatch on a string action code and launch activities that carry ARG_MODULE_ID. The options
 * menu offers a refresh that restarts the load, and, where allowed, a search view whose submitted
 * query opens the search activity.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.AppFragment;
import com.wellaren.manager.ForumStore;
import com.wellaren.model.forum.ForumAccess;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.health.and.fitness.FOOD_Weightloss.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.CardWithList.DefaultListObject;
import it.gmariotti.cardslib.library.prototypes.CardWithList.ListObject;
import it.gmariotti.cardslib.library.prototypes.CardWithList.OnItemClickListener;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends AppFragment implements
		SearchView.OnCloseListener, SearchView.OnQueryTextListener {
	/**
	 * Cast from the activity's application context in onCreate. It supplies the config manager,
	 * the forum store and the preferences used throughout, so it must be set before any other
	 * callback here.
	 */
	protected ApplicationContext appContext;
	/**
	 * Read from the ARG_MODULE_ID argument in onActivityCreated. It is passed to every store call
	 * and to every launched activity.
	 */
	protected long moduleId;
	/**
	 * Fetched from the forum store in onActivityCreated. The menu, both cards and the click
	 * handlers read its sign-in state, config and user at the moment they run.
	 */
	private ForumAccess account;

	/**
	 * Assigned only when the menu is inflated; onQueryTextSubmit collapses it after a search
	 * starts.
	 */
	protected MenuItem searchItem = null;
	private SearchView searchView;
	/**
	 * Holds the most recent load. Refresh checks its status so that a new load starts only when
	 * none is pending.
	 */
	private LoadAccountTask loadTask;

	/**
	 * Found through the activity's view tree and hidden until the first load finishes, so no empty
	 * cards show while loading.
	 */
	private CardViewNative accountCard;
	private CardViewNative forumCard;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// called.
		setHasOptionsMenu(true);
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		// Only the exact string "DARK" picks the dark layout; any other value gets the light one.
		// Both cards read the theme again in the same way.
		if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
			view = inflater.inflate(R.layout.forum_account_dark, null);
		} else {
			view = inflater.inflate(R.layout.forum_account_light, null);
		}

		return view;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Bundle.getLong returns 0 if ARG_MODULE_ID is absent, and the store is then queried with
		// module 0.
		moduleId = this.getArguments().getLong("ARG_MODULE_ID");
		account = appContext.forumStore.getForum(moduleId);

		accountCard = (CardViewNative) this.getActivity().findViewById(
				R.id.card_account);
		accountCard.setVisibility(View.GONE);

		forumCard = (CardViewNative) this.getActivity().findViewById(
				R.id.card_forum);
		forumCard.setVisibility(View.GONE);

		// load data
		loadTask = new LoadAccountTask();
		loadTask.execute();
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_browse_option_menu, menu);
		try {
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
			searchItem = menu.findItem(R.id.menu_search);

			// Search is hidden when guests may not search and nobody is signed in, or when the
			// host is not MainActivity. For example, a signed-out user on a forum with guest
			// search enabled, inside MainActivity, still sees it.
			if ((!account.isGuestSearchEnabled() && !account.isSignedIn())
					|| !(getActivity() instanceof MainActivity)) {
				searchItem.setVisible(false);
			} else {
				searchItem.setVisible(true);
				this.searchView = (SearchView) searchItem.getActionView();
				// This inner try logs a search-setup failure without skipping the icon choice
				// below.
				try {
					searchView.setIconifiedByDefault(true);
					searchView.setQueryHint(getString(R.string.search_hint));

					// SearchManager is key to talking to the Searchable Activity
					SearchManager searchManager = (SearchManager) appContext
							.getSystemService(Context.SEARCH_SERVICE);
					// With no SearchManager, the view gets no searchable info and relies only on
					// the listeners set next.
					if (searchManager != null) {
						SearchableInfo searchableInfo = searchManager
								.getSearchableInfo(getActivity()
										.getComponentName());
						searchView.setSearchableInfo(searchableInfo);
					}
					searchView.setOnQueryTextListener(this);
					searchView.setOnCloseListener(this);
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}

				// Icons follow the contrast color of the configured action bar background: white
				// contrast picks white icons, anything else picks black. These icons are set only
				// on the branch where search is visible.
				if (ColorUtils
						.getContrastColor(Color.parseColor(appContext.configManager.config.ActionBarBgColor)) == Color.WHITE) {
					refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
					searchItem.setIcon(R.drawable.ic_search_white_24dp);
				} else {
					refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
					searchItem.setIcon(R.drawable.ic_search_black_24dp);
				}
			}
		} catch (Exception ex) {
			// Also catches a Color.parseColor failure on a malformed ActionBarBgColor, which
			// throws IllegalArgumentException.
			ErrorLogger.log(ex);
		}

	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// A fresh LoadAccountTask is created rather than reusing the old one. Refresh does
			// nothing while the previous task has not reached FINISHED.
			if (loadTask == null || loadTask.status == BackgroundTask.TaskStatus.FINISHED) {
				loadTask = new LoadAccountTask();
				loadTask.execute();
			}
			break;
		}

		// Every item, refresh included, still goes on to the superclass.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Fetches what the account is missing in doInBackground, then rebuilds both cards in
	 * onPostExecute.
	 */
	private final class LoadAccountTask extends BackgroundTask {
		@Override
		protected final void onPreExecute() {
			// getView or the progress view may be missing at this point; the exception is logged
			// and the load goes on.
			try {
				ProgressBar progressBar = (ProgressBar) getView()
						.findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}

		@Override
		protected final Object doInBackground() {
			return loadData();
		}

		/**
		 * Loads only what is absent: the config when forumConfig is null, and the user when
		 * account.user is null. It returns false on any exception. onPostExecute builds the cards
		 * whatever the result, from the account's state at that time.
		 */
		private Boolean loadData() {
			try {
				if (account.forumConfig == null) {
					appContext.forumStore.loadConfig(moduleId);
				}

				// set account
				if (account.user == null) {
					// Seeds the store's session from the token and secret saved for this account
					// before loadUser runs, so the user load uses the saved credentials.
					if (!appContext.forumStore.hasSession()) {
						String token = appContext.preferences.getForumToken(account);
						String tokenSecret = appContext.preferences.getForumTokenSecret(account);
						appContext.forumStore.setSession(token, tokenSecret);
					}
					appContext.forumStore.loadUser(moduleId);
				}

				return true;
			} catch (final Exception e) {
				ErrorLogger.log(e);
				return false;
			}
		}

		@Override
		protected final void onPostExecute(Object result) {
			// Returns early once the fragment is detached, because getString and getActivity below
			// need a host.
			if (!isAdded())
				return;

			// This local named account shadows the field only inside this method. The card
			// classes' own code still reads the fragment's account field.
			AccountCard account = new AccountCard(appContext);
			account.init();

			// setCard is used on the first load and replaceCard on later ones, such as a refresh
			// or the reload after sign-out.
			if (accountCard.getCard() == null) {
				accountCard.setCard(account);
			} else {
				accountCard.replaceCard(account);
			}
			accountCard.setVisibility(View.VISIBLE);

			ForumNavCard forum = new ForumNavCard(appContext);
			forum.init();

			if (forumCard.getCard() == null) {
				forumCard.setCard(forum);
			} else {
				forumCard.replaceCard(forum);
			}
			forumCard.setVisibility(View.VISIBLE);

			try {
				// The progress bar fades out, and ProgressFadeListener hides it when the fade
				// ends.
				if (getView() != null) {
					ProgressBar progressBar = (ProgressBar) getView()
							.findViewById(R.id.progress);
					Animation fadeAnimation = AnimationUtils.loadAnimation(
							getActivity(), R.anim.fade_out_fast);
					fadeAnimation.setAnimationListener(new ProgressFadeListener(
							progressBar));
					progressBar.startAnimation(fadeAnimation);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final void onCancelled() {

		}
	}

	/**
	 * Runs from the sign-out dialog, after the user and the saved tokens have been cleared. It
	 * calls the store's signOut for the module, then nulls the store's session token and secret
	 * whatever signOut returned.
	 */
	private final class SignOutTask extends BackgroundTask {
		private boolean loggedOut;

		@Override
		protected final void onPreExecute() {
		}

		@Override
		protected final Object doInBackground() {
			loggedOut = appContext.forumStore.signOut(moduleId);
			ForumStore forumStore = appContext.forumStore;
			// clear authorized data
			forumStore.sessionToken = null;
			forumStore.sessionSecret = null;
			return null;
		}

		@Override
		protected final void onPostExecute(Object result) {
			try {
				isAdded();
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final void onCancelled() {
		}
	}

	/**
	 * onPostExecute calls init() on this card before attaching it, so the header and rows reflect
	 * the account at that moment.
	 */
	public final class AccountCard extends CardWithList {
		private List<ListObject> rows;

		public AccountCard(Context context) {
			super(context);

		}

		@Override
		protected final CardHeader initCardHeader() {
			AccountHeaderCard header = new AccountHeaderCard(mContext);
			// The name and avatar appear only when signed in with a non-empty user name. Otherwise
			// the header gets the generic title and a null iconUrl, which selects the default
			// avatar.
			if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
				header.title = account.user.userName;
				header.iconUrl = account.user.avatarUrl;
			} else {
				header.title = getString(R.string.account);
			}
			return header;
		}

		@Override
		protected final void initCard() {
			setUseProgressBar(false);
		}

		/**
		 * Signed out gives "Sign in", plus "Sign up" when signUpEnabled is "1". Signed in gives
		 * Messages and Conversations when each is enabled, then Profile and Sign out. For example,
		 * a signed-in user with messages on and conversations off gets Messages, Profile and Sign
		 * out.
		 */
		@Override
		protected final List<ListObject> initChildren() {
			rows = new ArrayList<ListObject>();

			if (!account.isSignedIn()) {
				AccountRowCard row1 = new AccountRowCard(this);
				row1.label = getString(R.string.sign_in);
				row1.action = "SIGNIN";
				row1.iconRes = R.drawable.ic_person_grey600_18dp;
				rows.add(row1);
			}

			// A config that is not loaded, or a null flag, hides the Sign up row.
			if (!account.isSignedIn()
					&& (account.forumConfig != null && account.forumConfig.signUpEnabled != null && account.forumConfig.signUpEnabled
							.equals("1"))) {
				AccountRowCard row1 = new AccountRowCard(this);
				row1.label = getString(R.string.sign_up);
				row1.action = "SIGNUP";
				row1.iconRes = R.drawable.ic_person_grey600_18dp;
				rows.add(row1);
			}

			if (account.isSignedIn() && account.isMessageEnabled()) {
				AccountRowCard row1 = new AccountRowCard(this);
				row1.label = getString(R.string.messages);
				row1.action = "MESSAGE";
				row1.iconRes = R.drawable.ic_message_grey600_18dp;
				rows.add(row1);
			}

			if (account.isSignedIn() && account.isConversationEnabled()) {
				AccountRowCard row1 = new AccountRowCard(this);
				row1.label = getString(R.string.conversations);
				row1.action = "CONVERSATION";
				row1.iconRes = R.drawable.ic_message_grey600_18dp;
				rows.add(row1);
			}

			if (account.isSignedIn()) {
				AccountRowCard row1 = new AccountRowCard(this);
				row1.label = getString(R.string.profile);
				row1.action = "PROFILE";
				row1.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				rows.add(row1);
			}

			if (account.isSignedIn()) {
				AccountRowCard row1 = new AccountRowCard(this);
				row1.label = getString(R.string.sign_out);
				row1.action = "SIGNOUT";
				row1.iconRes = R.drawable.ic_person_grey600_18dp;
				rows.add(row1);
			}

			return rows;
		}

		/**
		 * No row built here assigns value, so the value text is set to null, which TextView shows
		 * as empty.
		 */
		@Override
		public final View setupChildView(ListObject card, View convertView) {
			TextView textViewLabel = (TextView) convertView
					.findViewById(R.id.row_label);
			TextView textViewValue = (TextView) convertView
					.findViewById(R.id.row_value);
			ImageView imageViewIcon = (ImageView) convertView
					.findViewById(R.id.icon);

			AccountRowCard rowCard = (AccountRowCard) card;
			textViewLabel.setText(rowCard.label);
			textViewValue.setText(rowCard.value);
			imageViewIcon.setImageResource(rowCard.iconRes);
			// Every icon gets the same blue color filter at alpha 200 of 255.
			imageViewIcon.setColorFilter(Color.argb(200, 60, 178, 239));

			return convertView;
		}

		/**
		 * Picks each row's layout from the current theme, matching the choice made for the
		 * fragment's own layout.
		 */
		@Override
		public final int getChildLayoutId() {
			if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		/**
		 * An iconUrl that is null or empty loads a theme-specific default avatar resource;
		 * otherwise the URL is loaded through Fresco. setOldController lets the view reuse its
		 * previous controller.
		 */
		public final class AccountHeaderCard extends CardHeader {
			public String iconUrl;

			public AccountHeaderCard(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public final void setupInnerViewElements(View view) {

				if (view != null) {
					SimpleDraweeView cardHeaderIcon = (SimpleDraweeView) view
							.findViewById(R.id.card_header_ico);
					if (cardHeaderIcon != null) {
						try {
							// TextUtils.isEmpty treats null and "" alike, so a signed-out header,
							// which never sets iconUrl, shows the default avatar.
							if (TextUtils.isEmpty(iconUrl)) {
								if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
									cardHeaderIcon.setController(Fresco.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build())
											.setTapToRetryEnabled(false)
											.setOldController(cardHeaderIcon.getController())
											.build());
								} else {
									cardHeaderIcon.setController(Fresco.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build())
											.setTapToRetryEnabled(false)
											.setOldController(cardHeaderIcon.getController())
											.build());
								}
							} else {
								cardHeaderIcon.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build())
										.setTapToRetryEnabled(false)
										.setOldController(cardHeaderIcon.getController())
										.build());
							}
						} catch (Exception ex) {
							ErrorLogger.log(ex);
						}
					}

					TextView mTitle = (TextView) view
							.findViewById(R.id.card_header_title);
					if (mTitle != null) {
						mTitle.setText(title);
						if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
							mTitle.setTextColor(appContext.getResources()
									.getColor(R.color.theme_dark_title));
						} else {
							mTitle.setTextColor(appContext.getResources()
									.getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}

		/**
		 * Holds a row's display fields and action code. The constructor attaches a click listener
		 * that dispatches on that code. Sign in and sign up are started for a result through the
		 * host activity with request codes 3 and 7, so Android delivers those results to the
		 * activity's onActivityResult.
		 */
		public final class AccountRowCard extends DefaultListObject {
			public String label;
			public String value;
			public String action;
			public int iconRes;

			public AccountRowCard(Card parent) {
				super(parent);

				setOnItemClickListener(new OnItemClickListener() {

					@Override
					public final void onItemClick(ListObject card) {
						AccountRowCard rowCard = (AccountRowCard) card;
						// action must be non-null here; each row built in initChildren sets one.
						if (rowCard.action.equals("MESSAGE")) {
							Intent intent = new Intent(appContext,
									ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (rowCard.action.equals("CONVERSATION")) {
							Intent intent = new Intent(appContext,
									ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (rowCard.action.equals("SETTINGS")) {
							Intent intent = new Intent(appContext,
									ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (rowCard.action.equals("PEOPLE")) {
							Intent intent = new Intent(appContext,
									ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (rowCard.action.equals("PROFILE")) {
							// Sign-in is checked again at click time, because the row was built
							// earlier and the user may have been cleared since.
							if (account.isSignedIn()) {
								Intent intent = new Intent(appContext,
										ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID", moduleId);
								intent.putExtra("ARG_USER_NAME",
										account.user.userName);
								intent.putExtra("ARG_USER_ID",
										account.user.userId);
								appContext.startActivity(intent);
							}
						} else if (rowCard.action.equals("SIGNIN")) {
							Intent intent = new Intent(appContext,
									ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(intent, 3);
						} else if (rowCard.action.equals("SIGNUP")) {
							Intent intent = new Intent(appContext,
									ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(intent, 7);
						} else if (rowCard.action.equals("SIGNOUT")) {
							// The positive button runs the sign-out; the negative button only
							// dismisses the dialog.
							new AlertDialog.Builder(getActivity())
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setMessage(
											getString(R.string.sign_out_prompt))
									.setPositiveButton(getString(R.string.yes),
											new DialogInterface.OnClickListener() {

												@Override
												public final void onClick(
														DialogInterface dialog,
														int which) {
													// The user and saved tokens are cleared before the
													// task starts and before onSignOut. That way any
													// card rebuilt afterwards lists signed-out rows. A
													// MainActivity host rebuilds the screen; any other
													// host gets its cards reloaded after the sign-out.
													account.user = null;
													appContext.preferences.setForumToken(account,
															null);
													appContext.preferences.setForumTokenSecret(account,
															null);
													new SignOutTask().execute();
													if (getActivity() instanceof MainActivity) {
														((MainActivity) getActivity())
																.onSignOut();
													} else {
														loadTask = new LoadAccountTask();
														loadTask.execute();
													}
												}
											}).setNegativeButton(getString(R.string.no), null)
									.show();
						}
					}
				});
			}
		}
	}

	/**
	 * The People row is shown when it is allowed, and the Statistics row is always shown.
	 */
	public final class ForumNavCard extends CardWithList {
		private List<ListObject> rows;

		public ForumNavCard(Context context) {
			super(context);

		}

		@Override
		protected final CardHeader initCardHeader() {
			ForumNavHeaderCard header = new ForumNavHeaderCard(mContext);
			header.title = getString(R.string.forum);
			return header;
		}

		@Override
		protected final void initCard() {
			setUseProgressBar(false);
		}

		@Override
		protected final List<ListObject> initChildren() {
			rows = new ArrayList<ListObject>();

			// People needs a loaded config, an account that is not restricted, and either
			// guestMemberList equal to "1" or a signed-in user. For example, a signed-out user
			// with guestMemberList "0" sees only Statistics.
			if (account.forumConfig != null
					&& !account.isRestricted()
					&& ((account.forumConfig.guestMemberList != null && account.forumConfig.guestMemberList
							.equals("1")) || account.isSignedIn())) {
				ForumNavRowCard row1 = new ForumNavRowCard(this);
				row1.label = getString(R.string.people);
				row1.action = "PEOPLE";
				row1.iconRes = R.drawable.ic_group_grey600_48dp;
				rows.add(row1);
			}

			ForumNavRowCard row1 = new ForumNavRowCard(this);
			row1.label = getString(R.string.statistics);
			row1.action = "STATISTICS";
			row1.iconRes = R.drawable.ic_view_list_grey600_18dp;
			rows.add(row1);

			return rows;
		}

		@Override
		public final View setupChildView(ListObject card, View convertView) {
			TextView textViewLabel = (TextView) convertView
					.findViewById(R.id.row_label);
			TextView textViewValue = (TextView) convertView
					.findViewById(R.id.row_value);
			ImageView imageViewIcon = (ImageView) convertView
					.findViewById(R.id.icon);

			ForumNavRowCard rowCard = (ForumNavRowCard) card;
			textViewLabel.setText(rowCard.label);
			textViewValue.setText(rowCard.value);
			imageViewIcon.setImageResource(rowCard.iconRes);
			imageViewIcon.setColorFilter(Color.argb(200, 60, 178, 239));

			return convertView;
		}

		@Override
		public final int getChildLayoutId() {
			if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		/**
		 * initCardHeader sets only the title, so iconUrl stays null and the header icon is hidden.
		 */
		public final class ForumNavHeaderCard extends CardHeader {
			public String iconUrl;

			public ForumNavHeaderCard(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public final void setupInnerViewElements(View view) {

				if (view != null) {
					SimpleDraweeView cardHeaderIcon = (SimpleDraweeView) view
							.findViewById(R.id.card_header_ico);
					if (cardHeaderIcon != null) {
						if (TextUtils.isEmpty(iconUrl)) {
							cardHeaderIcon.setVisibility(View.GONE);
						} else {
							try {
								cardHeaderIcon.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build())
										.setTapToRetryEnabled(false)
										.setOldController(cardHeaderIcon.getController())
										.build());
							} catch (Exception ex) {
								ErrorLogger.log(ex);
							}
						}
					}

					TextView mTitle = (TextView) view
							.findViewById(R.id.card_header_title);
					if (mTitle != null) {
						mTitle.setText(title);
						if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
							mTitle.setTextColor(appContext.getResources()
									.getColor(R.color.theme_dark_title));
						} else {
							mTitle.setTextColor(appContext.getResources()
									.getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}

		/**
		 * Only STATISTICS and PEOPLE launch anything; any other action code is ignored on click.
		 */
		public final class ForumNavRowCard extends DefaultListObject {
			public String label;
			public String value;
			public String action;
			public int iconRes;

			public ForumNavRowCard(Card parent) {
				super(parent);

				setOnItemClickListener(new OnItemClickListener() {

					@Override
					public final void onItemClick(ListObject card) {
						ForumNavRowCard rowCard = (ForumNavRowCard) card;
						if (rowCard.action.equals("STATISTICS")) {
							Intent intent = new Intent(appContext,
									ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (rowCard.action.equals("PEOPLE")) {
							Intent intent = new Intent(appContext,
									ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}
					}
				});
			}
		}
	}

	/**
	 * A finished fade-out leaves the view drawn at full alpha again. Setting the bar to GONE on
	 * end keeps it from reappearing.
	 */
	final class ProgressFadeListener implements Animation.AnimationListener {
		private ProgressBar bar;

		public ProgressFadeListener(ProgressBar b) {
			this.bar = b;
		}

		@Override
		public final void onAnimationStart(Animation animation) {

		}

		@Override
		public final void onAnimationRepeat(Animation animation) {

		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			bar.setVisibility(View.GONE);
		}
	}

	/**
	 * Only request code 111 triggers a reload; any other code is passed only to the superclass.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 111:
			// Reload account data
			loadTask = new LoadAccountTask();
			loadTask.execute();
			break;
		}
	}

	@Override
	public final boolean onClose() {
		return false;
	}

	@Override
	public final boolean onQueryTextSubmit(String query) {
		Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		appContext.startActivity(intent);
		searchItem.collapseActionView();
		return true;
	}

	@Override
	public final boolean onQueryTextChange(String newText) {
		return false;
	}
}
