/*
 * Shows the current user's notifications as a paged, expandable list, using a server base URL read
 * from the JSON argument "notificationweburl". Each page is requested through SignUpAPICall under
 * the tag "notification". returnDataToClass appends the page to the static lists and advances
 * current_page. Scrolling to the bottom loads the next page, and pull-to-refresh starts again from
 * page 1. Clicking an unread row sends a PUT on a background thread, and its reply reaches
 * Handlerdata, which marks that row read. The balance header follows the activity's hide flag, and
 * delete-all clears the list only after the server confirms.
 */
package com.misavia.mobileapp;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.data.model.NotificationList;
import com.data.model.NotificationListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import utility.HttpConnection;
import utility.RetailerInfo;

public class NotificationFrag extends TabBaseFragment implements SignUpAPICall.CallBackToClass, NotificationAdapter.adapterCall, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	/**
	 * The what-code for the messages that the read-mark thread posts to Handlerdata.
	 */
	private final static int UPDATE_UI = 1;
	/**
	 * Kept static so the static Handlerdata can reach the activity; it is set in onAttach.
	 */
	protected static MainActivity mainActivityLOC;
	private static int groupPositionID;
	/**
	 * The adapter and both lists are static, so every instance, the list listeners and Handlerdata
	 * share them. Entry i of expandableListTitle is always the title of entry i of
	 * expandableListDetail.
	 */
	private static NotificationExpandableListAdapter expandableListAdapter;
	private static ArrayList<NotificationList> expandableListDetail = new ArrayList<>();
	private static List<String> expandableListTitle = new ArrayList<>();
	Handlerdata handlerdata;
	String notificationurl;
	RelativeLayout header, deleteview;
	private ProgressBar progressload;
	private SwipeRefreshLayout swipe_container;
	/**
	 * Stops repeated onScroll calls from sending duplicate page requests. It is set before a
	 * scroll-triggered request and cleared when a "notification" reply arrives.
	 */
	private boolean isLoding;
	/**
	 * The next page to request. It starts at 1 and advances only after a reply parses.
	 */
	private int current_page = 1;
	private TextView deleteall;
	private TextView blank_fragtv;
	private View view;
	private ExpandableListView recycler_view;
	/**
	 * Both come as strings from the reply's meta object. An empty total turns off scroll paging.
	 */
	private String total, last_page;
	/**
	 * -1 means no group has been expanded yet. It is used to keep at most one group open.
	 */
	private int lastExpandedPosition = -1;
	private Button show_hide_balance;
	private ImageView balance_update;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mainActivityLOC = (MainActivity) context;

	}


	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The argument is itself a JSON string. If parsing fails, the exception is only printed
		// and notificationurl keeps its previous value.
		String notificationurl1 = getArguments().getString("notificationweburl");
		try {
			notificationurl = new JSONObject(notificationurl1).getString("notification_url");

		} catch (Exception e) {
			e.printStackTrace();
		}
		NotificationManager notificationManager =
				(NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears all of the app's notifications from the status bar when this list opens.
		notificationManager.cancelAll();

		// The inflated view is cached in a field. When it is asked for again, the same view is
		// detached from its old parent and returned with only the balance visibility re-synced,
		// and no fetch is sent on this path.
		if (view != null) {
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			if (NotificationFrag.mainActivityLOC != null) {
				if (mainActivityLOC.isIseyeHide()) {
					balance_view.setVisibility(View.GONE);
					refreshbalance.setVisibility(View.GONE);
					show_hide_balance.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.hide_32x));
				} else {
					show_hide_balance.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.show_32x));
					balance_view.setVisibility(View.VISIBLE);
					refreshbalance.setVisibility(View.VISIBLE);
				}
			}
			return view;
		}
		handlerdata = new Handlerdata();
		view = inflater.inflate(R.layout.notification_list_view, container, false);
		// The lists are static and may still hold rows from an earlier instance, so they are
		// emptied before the first page loads.
		expandableListDetail.clear();
		expandableListTitle.clear();
		current_page = 1;
		deleteall = view.findViewById(R.id.deleteall);
		deleteall.setOnClickListener(this);
		deleteview = view.findViewById(R.id.deleteview);
		header = view.findViewById(R.id.header);
		recycler_view = view.findViewById(R.id.recycler_view);
		swipe_container = view.findViewById(R.id.swipe_container);
		swipe_container.setOnRefreshListener(this);
		blank_fragtv = view.findViewById(R.id.blank_frag);
		progressload = view.findViewById(R.id.progressload);


		refreshbalance = view.findViewById(R.id.refreshbalance);
		refreshbalance.setOnClickListener(this);
		drawer_click = view.findViewById(R.id.drawer_click);
		drawer_click.setOnClickListener(this);
		balance_update = view.findViewById(R.id.balance_update);
		balance_view = view.findViewById(R.id.balance_view);
		balance_update.setOnClickListener(this);
		rupeesign = view.findViewById(R.id.rupeesign);
		username = view.findViewById(R.id.username);
		balance = view.findViewById(R.id.balance);
		city = view.findViewById(R.id.city);

		updateProfiledat();

		APICALL(current_page);

		if (isAdded()) {
			// The adapter is given the same static lists that returnDataToClass fills, so calls to
			// updatePlansView redraw those lists.
			expandableListAdapter = new NotificationExpandableListAdapter(getActivity(), expandableListTitle, expandableListDetail, this);
			recycler_view.setAdapter(expandableListAdapter);
			recycler_view.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					@Override
					public void onGroupExpand(int groupPosition) {
						// Collapses the previously open group, so expanding row 3 while row 1 is
						// open closes row 1.
						if (lastExpandedPosition != -1
								&& groupPosition != lastExpandedPosition) {
							recycler_view.collapseGroup(lastExpandedPosition);
						}
						lastExpandedPosition = groupPosition;


						String data = "";

						NotificationList notificationlist = expandableListDetail.get(groupPosition);

						// HTML content is preferred, and the plain text is used only when the HTML
						// is empty.
						if (TextUtils.isEmpty(notificationlist.getData().getContent_html())) {
							data = notificationlist.getData().getContent_text();
						} else {
							data = notificationlist.getData().getContent_html();
						}

						// long content opens in a separate screen
						if (!TextUtils.isEmpty(data)) {
							int htmllenth = data.length();
							// Content over 250 characters also opens NotificationRender with the
							// content and its title. For example, 300 characters of HTML opens the
							// screen, while 120 characters stays only in the expanded row.
							if (htmllenth > 250) {

								Intent notificationrender = new Intent(getActivity(), NotificationRender.class);
								notificationrender.putExtra("webcontent", data);
								notificationrender.putExtra("titlestring", notificationlist.getData().getTitle());
								getActivity().startActivity(notificationrender);
							}

						}
					}
				}
			);
		}


		recycler_view.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, final int firstVisibleItem,
								 final int visibleItemCount, final int totalItemCount) {
				// total is empty before the first successful page and after a parse failure, so no
				// further page is requested.
				if (TextUtils.isEmpty(total)) {
					return;
				}
				// current_page has already moved one past the last loaded page, so current_page -
				// 1 counts the pages loaded. For example, after pages 1 and 2 it is 3, and with
				// last_page "5" the check 2 < 5 allows a request for page 3.
				if (current_page - 1 < Integer.parseInt(last_page)) {
					System.out.println(total + " SSSSS " + expandableListDetail.size());

					if (expandableListDetail.size() < Integer.parseInt(total)) {
						// True when the last visible row is the last row of the list. For example,
						// first 8 plus visible 4 equals total 12.
						if ((firstVisibleItem + visibleItemCount) == totalItemCount) {

							System.out.println(" i " + firstVisibleItem + "  i2 " + totalItemCount + " i1 " + visibleItemCount);
							if (!isLoding) {
								isLoding = true;
								progressload.setVisibility(View.VISIBLE);
								APICALL(current_page);
							}
						}
					}
				}
			}
		});

		recycler_view.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {


				// Only rows with an empty read_at send a read-mark request, and rows already read
				// just expand.
				if (TextUtils.isEmpty(expandableListDetail.get(groupPosition).getRead_at())) {

					// This holds only the latest clicked position. Handlerdata marks the row
					// passed with each reply.
					groupPositionID = groupPosition;

					final String url = notificationurl + "/api/v1/read_mark_notification/" +
							expandableListDetail.get(groupPosition).getId() + "?" + "sgs_user_id=" + new RetailerInfo().getUser_id(getActivity());
					new Thread(new Runnable() {
						@Override
						public void run() {

							// The PUT runs off the main thread. The reply and the clicked position
							// (in arg1) are posted to handlerdata, whose no-argument Handler
							// constructor tied it to the main thread's looper in onCreateView.
							String resp = HttpConnection.performPutCall(url, new JSONObject(), getActivity());
							System.out.println("URL  " + url);
							System.out.println("responce read_mark_notification" + resp);
							handlerdata.sendMessage(Message.obtain(handlerdata, UPDATE_UI, groupPosition, 0, resp));

						}
					}).start();
				}
				return false; // meaning don't stop native handler from running
			}
		});

		show_hide_balance = view.findViewById(R.id.show_hide_balance);
		show_hide_balance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				System.out.println("NoT Notifica ");

				// Toggles the activity's hide flag and swaps the icon. The flag is kept on the
				// activity, so re-created views read it back.
				if (mainActivity.isIseyeHide()) {
					balance_view.setVisibility(View.VISIBLE);
					refreshbalance.setVisibility(View.VISIBLE);
					if (mainActivity != null) {
						mainActivity.setIseyeHide(false);
					}
					show_hide_balance.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.show_32x));

				} else {
					balance_view.setVisibility(View.GONE);
					refreshbalance.setVisibility(View.GONE);
					if (mainActivity != null) {
						mainActivity.setIseyeHide(true);
					}

					show_hide_balance.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.hide_32x));

				}


			}
		});

		// Applies the stored hide flag once when the view is first built.
		if (NotificationFrag.mainActivityLOC != null) {
			if (mainActivityLOC.isIseyeHide()) {
				balance_view.setVisibility(View.GONE);
				refreshbalance.setVisibility(View.GONE);
				show_hide_balance.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.hide_32x));
			} else {
				show_hide_balance.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.show_32x));
				balance_view.setVisibility(View.VISIBLE);
				refreshbalance.setVisibility(View.VISIBLE);
			}
		}
		return view;
	}

	/**
	 * Requests one page. The reply comes back through returnDataToClass under the tag
	 * "notification". current_page is not changed here; it advances only when that reply is
	 * parsed.
	 */
	public void APICALL(int pageNo) {


		String url = notificationurl + "/api/v1/notifications?" +
				"sgs_user_id=" + new RetailerInfo().getUser_id(getActivity()) + "&" + "current_page=" + pageNo;

		SignUpAPICall pull = new SignUpAPICall(url, 1, "notification", this, getActivity());
		pull.execute(new JSONObject[0]);

	}

	/**
	 * Uses the same visibility and icon rule as the blocks in onCreateView that follow the
	 * activity's hide flag.
	 */
	private void showBlance() {

		if (mainActivityLOC.isIseyeHide()) {
			balance_view.setVisibility(View.GONE);
			refreshbalance.setVisibility(View.GONE);
			show_hide_balance.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.hide_32x));

		} else {
			show_hide_balance.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.show_32x));
			balance_view.setVisibility(View.VISIBLE);
			refreshbalance.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.drawer_click:
				mainActivityLOC.drawer_Click();
				break;
			case R.id.refreshbalance:
				if (mainActivityLOC != null) {
					mainActivityLOC.updateBalanceAPI("notification");
				}
				break;
			case R.id.loadmore:
				APICALL(current_page);
				break;
			case R.id.balance_update:

				startActivity(new Intent(getActivity(), PayuHomeActivity.class));
				break;

			// Asks for confirmation first. Only the positive button sends the delete-all request,
			// carrying the user id and party code, under the tag "DELETEALL".
			case R.id.deleteall:
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(
							getResources().getString(R.string.sure_to_delete)).setTitle(getResources().getString(R.string.app_name))
							.setCancelable(false)
							.setPositiveButton(getResources().getString(R.string.logout_yes),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											try {

												String parytycod = new RetailerInfo().getMisavia_party_code(getActivity());
												String url = notificationurl + "/api/v1/notifications/delete_all?" +
														"sgs_user_id=" + new RetailerInfo().getUser_id(getActivity()) + "&" + "party_code=" + parytycod;
												SignUpAPICall passenger = new SignUpAPICall(url, 2, "DELETEALL", NotificationFrag.this, getActivity());
												passenger.execute(new JSONObject[0]);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
							)
							.setNegativeButton(getResources().getString(R.string.logout_no),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									}

							);
					AlertDialog alert = builder.create();
					// The left-icon feature is requested before show() builds the dialog's
					// content, and its drawable is set only after show().
					alert.requestWindowFeature(Window.FEATURE_LEFT_ICON);
					alert.show();
					alert.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
							R.drawable.icon);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}

	/**
	 * Shows a custom toast after a 100 ms delay. It sits at the top of the screen, pushed down by
	 * the header's height at that moment.
	 */
	public void showAPP() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				View toastlayout = getActivity().getLayoutInflater().inflate(R.layout.toast_layout, null);
				Toast toast = new Toast(getActivity());
				toast.setGravity(Gravity.TOP, 0, header.getHeight());

				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setView(toastlayout);
				toast.show();

			}
		}, 100);


	}


	@Override
	public void returnDataToClass(String tag, String result) {
		switch (tag) {
			case "notification":

				try {
					// The loading flag is cleared before parsing, so the next scroll can still
					// request a page even if this reply fails to parse.
					isLoding = false;
					if (progressload.isShown()) {
						progressload.setVisibility(View.GONE);
					}
					// A pull-to-refresh reply replaces the list instead of appending to it. The
					// lists are cleared here only while the refresh spinner is showing, so the old
					// rows stay visible until the reply arrives.
					if (swipe_container.isRefreshing()) {
						expandableListDetail.clear();
						expandableListTitle.clear();
						swipe_container.setRefreshing(false);
					}

					try {
						Gson gson = new Gson();
						JSONObject jsonObject = new JSONObject(result);
						JSONObject meta = jsonObject.getJSONObject("meta");
						total = meta.getString("total");
						last_page = meta.getString("last_page");

						NotificationListView notificationList = gson.fromJson(jsonObject.toString(), NotificationListView.class);

						// Reached only after meta and the body both parse. On failure, total
						// becomes "" and scroll paging stops until a good reply arrives.
						current_page++;
						expandableListDetail.addAll(notificationList.getData());

						// Titles are appended in the same order as the rows, which keeps the two
						// lists index-aligned.
						for (int j = 0; j < notificationList.getData().size(); j++) {
							expandableListTitle.add(notificationList.getData().get(j).getData().getTitle());
						}
					} catch (Exception e) {
						e.printStackTrace();
						total = "";
					}

					expandableListAdapter.updatePlansView(expandableListTitle, expandableListDetail);

					// An empty list shows the blank message and hides both the list and the delete
					// bar.
					if (expandableListDetail.size() <= 0) {
						deleteview.setVisibility(View.GONE);
						blank_fragtv.setVisibility(View.VISIBLE);

						recycler_view.setVisibility(View.GONE);
					} else {
						blank_fragtv.setVisibility(View.GONE);
						recycler_view.setVisibility(View.VISIBLE);
						deleteview.setVisibility(View.VISIBLE);
						deleteall.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case "DELETEALL":
				System.out.println("DATATAT  " + result);
				try {
					JSONObject json = new JSONObject(result);
					// The list is cleared only when the reply contains success_message; any other
					// reply leaves it unchanged.
					if (json.has("success_message")) {
						deleteall.setVisibility(View.GONE);
						expandableListDetail.clear();
						expandableListTitle.clear();

						expandableListAdapter.updatePlansView(expandableListTitle, expandableListDetail);

						if (mainActivityLOC != null) {
							mainActivityLOC.stopBellIocn("clearall");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}


				break;
			// For this tag the reply is only printed.
			case "DELETEIDS":
				System.out.println("DATATAT  " + result);
				break;
		}
	}

	@Override
	public void callBackToFragment() {

	}

	/**
	 * Switches to tab 0 before asking the activity to redirect.
	 */
	@Override
	public void callForSerMenu(String serviceName, String url) {
		if (mainActivityLOC != null) {
			mainActivityLOC.switchTab(0);
		}
		mainActivityLOC.redirectToAction(serviceName, url);
	}

	@Override
	public void callForTabSwitch(int tabcount) {
		if (mainActivityLOC != null) {
			mainActivityLOC.switchTab(tabcount);
		}
	}
	@Override
	public void onRefresh() {
		current_page = 1;
		APICALL(current_page);
	}


	/**
	 * The handler is static and reaches the fragment's state only through the static fields. It
	 * receives read-mark replies with the clicked row position in arg1.
	 */
	public static class Handlerdata extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String mydata = (String) msg.obj;
			System.out.println("handlerdata     " + mydata);
			if (mainActivityLOC != null) {
				mainActivityLOC.stopBellIocn("");
			}

			// The bounds check covers a list that was cleared or refreshed before the reply came.
			// For example, after delete-all the size is 0, so no row is marked.
			if (msg.arg1 < expandableListDetail.size()) {
				// Gives read_at a fixed non-empty value, so the empty check in onGroupClick no
				// longer sends a request for this row.
				expandableListDetail.get(msg.arg1).setRead_at("2018-06-04 17:02:02");
			}

			// The adapter is redrawn even when no row was marked.
			expandableListAdapter.updatePlansView(expandableListTitle, expandableListDetail);


		}
	}
}
