/*
 * Lists the user's reimbursement requests for a date range fetched from a server. The screen
 * offers a bottom-sheet date filter, a button to add a request, a tap to open one and a long press
 * to cancel one. onCreate reads the session identifiers, sets the range to the first of the
 * current month through today, builds the filter sheet and then loads the list. filter must run
 * before get_data_remburse, because that method cancels filterDialog and reads the date text views
 * that filter creates. Both server calls are Volley POSTs that disable ll_content while in flight
 * and parse a JSON reply carrying status, res_code and message. A returned result from the add or
 * view screen triggers a reload.
 */
package com.rc.sales_pro.Reimburse;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.rc.sales_pro.Fragment.Index;
import com.rc.sales_pro.FunctionApp;
import com.rc.sales_pro.Language.ContextWrapper;
import com.rc.sales_pro.Language.LocaleLanguage;
import com.rc.sales_pro.R;
import com.rc.sales_pro.SessionMeneger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reimburse extends AppCompatActivity implements View.OnClickListener {
	/**
	 * activity and context are both this activity; they are kept as fields so anonymous listeners
	 * can reach it.
	 */
	Activity activity = this;
	TextView txt_start_date, txt_end_date;

	/**
	 * Both request codes are matched in onActivityResult, and either one reloads the list when the
	 * child screen reports success.
	 */
	int addRequestCode = 119;
	int viewRequestCode = 120;

	String tag, companyId, deviceId, branchId, baseUrl;

	BottomSheetDialog filterDialog;
	View rootView;
	ImageView img_cancel;
	Button btn_search;

	/**
	 * These are static, so the selection is shared by every instance of this activity; onCreate
	 * resets them each time. Months are zero-based, as in Calendar and DatePickerDialog.
	 */
	static int selected_start_year, selected_start_month, selected_start_date, selected_end_year, selected_end_month, selected_end_date;
	/**
	 * start_date_code and end_date_code tell showDateDialog and its callback which of the two
	 * dates is being edited.
	 */
	int start_date_code = 1;
	int end_date_code = 2;

	DatePickerDialog date_picker;
	int display_year, display_month, display_day;

	RecyclerView recyclerView;
	RequestQueue requestQueue;
	Context context = this;
	/**
	 * Set from the starting intent; it decides whether back and home go to Index or cancel back to
	 * the caller.
	 */
	Boolean fromIndex = false;
	CustomAdapter adapter;
	ArrayList<CustomPojo> data;
	FloatingActionButton btn_add;
	TextView txt_filter;

	/**
	 * Builds the sheet once; onClick shows it later. The start field always shows day "01" no
	 * matter what selected_start_date holds, while the end field uses the selected day. Months get
	 * +1 because the stored values are zero-based, so a stored 0 is passed to getMonth as 1.
	 */
	private void filter() {
		filterDialog = new BottomSheetDialog(context);
		View view = View.inflate(activity, R.layout.history_filter, null);

		txt_start_date = (TextView) view.findViewById(R.id.txt_start_date);
		txt_end_date = (TextView) view.findViewById(R.id.txt_end_date);
		img_cancel = (ImageView) view.findViewById(R.id.img_cancel);
		btn_search = (Button) view.findViewById(R.id.btn_search);

		txt_start_date.setText(selected_start_year + "-" + new FunctionApp().getMonth(selected_start_month + 1) + "-" + "01");
		txt_end_date.setText(selected_end_year + "-" + new FunctionApp().getMonth(selected_end_month + 1) + "-" + new FunctionApp().getDay(selected_end_date));

		img_cancel.setOnClickListener(this);
		btn_search.setOnClickListener(this);

		txt_start_date.setOnClickListener(this);
		txt_end_date.setOnClickListener(this);

		filterDialog.setContentView(view);
	}

	/**
	 * The dialog cannot be dismissed by back or an outside tap; only "yes" goes on to
	 * proccess_cancel_data, and both buttons close the dialog first.
	 */
	private void cancel_data(String id) {
		String msg = activity.getString(R.string.AlertDelete);

		AlertDialog.Builder alert_dialog = new AlertDialog.Builder(activity, R.style.alertDialog);
		alert_dialog.setCancelable(false);
		alert_dialog.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.cancel();
				proccess_cancel_data(id);
			}
		});
		alert_dialog.setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.cancel();
			}
		});
		alert_dialog.setTitle(activity.getString(R.string.information));
		alert_dialog.setMessage(msg);
		alert_dialog.create().show();
	}

	/**
	 * Posts the row ID along with the company, device and branch values. When status is true it
	 * shows a success notice and reloads the list; when status is false it shows the server's
	 * message. A reply that is not valid JSON shows the parse error instead. ll_content is
	 * re-enabled in every outcome, but a network error is only logged.
	 */
	private void proccess_cancel_data(final String id) {
		final String url = baseUrl + "android_sales_pro/DeleteReimburse";
		final LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.ll_content);

		// TRANSAKSI
		new FunctionApp().setDisabled(true, ll, rootView);
		StringRequest strRequest = new StringRequest(Request.Method.POST, url,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					new FunctionApp().addLogD(tag, "Respon Transaction : " + response);
					try {
						JSONObject json_resp = new JSONObject(response);
						Boolean status = json_resp.getBoolean("status");
						json_resp.getInt("res_code");
						final String message = json_resp.getString("message");

						if (status) {
							String msg = activity.getString(R.string.success);
							new FunctionApp().alertInformation(activity, msg);
							get_data_remburse();
						} else {
							new FunctionApp().alertError(activity, message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						new FunctionApp().alertError(activity, e.getMessage());
					}
					new FunctionApp().setEnable(true, ll, rootView);
				}
			}
			, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				new FunctionApp().setEnable(true, ll, rootView);
				Log.e(tag, "Error.Response " + error);
			}
		})
		{
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				params.put("CompanyID", companyId);
				params.put("DeviceID", deviceId);
				params.put("BranchID", branchId);
				params.put("ID", id);
				params.put("url", url);
				new FunctionApp().addLogD(tag, "Data yang akan dikirim " + params);
				return params;
			}
		};
		requestQueue.add(strRequest);
	}

	/**
	 * Cancels filterDialog first, so a search started from the sheet also closes it. StartDate and
	 * EndDate are sent exactly as the sheet's text views display them, so a date the user picks
	 * only takes effect here after Search, sync or a returned result.
	 */
	private void get_data_remburse() {
		filterDialog.cancel();

		final String url = baseUrl + "android_sales_pro/SelectReimburse";
		final LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.ll_content);

		// TRANSAKSI
		new FunctionApp().setDisabled(true, ll, rootView);
		StringRequest strRequest = new StringRequest(Request.Method.POST, url,
			new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				new FunctionApp().addLogD(tag, "Respon Transaction : " + response);
				try {
					JSONObject json_resp = new JSONObject(response);
					Boolean status = json_resp.getBoolean("status");
					json_resp.getInt("res_code");
					final String message = json_resp.getString("message");

					if (status) {
						// Only the "data" array of a successful reply reaches set_data; a failed
						// reply leaves the current list on screen.
						set_data(json_resp.getJSONArray("data"));
					} else {
						new FunctionApp().alertError(activity, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					new FunctionApp().alertError(activity, e.getMessage());
				}
				new FunctionApp().setEnable(true, ll, rootView);
			}
		}
		, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				new FunctionApp().setEnable(true, ll, rootView);
				Log.e(tag, "Error.Response " + error);
			}
		})
		{
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				params.put("CompanyID", companyId);
				params.put("DeviceID", deviceId);
				params.put("BranchID", branchId);
				params.put("StartDate", txt_start_date.getText().toString());
				params.put("EndDate", txt_end_date.getText().toString());
				params.put("url", url);
				new FunctionApp().addLogD(tag, "Data yang akan dikirim " + params);
				return params;
			}
		};
		requestQueue.add(strRequest);
	}

	/**
	 * A non-empty array builds a fresh adapter and layout manager on each call and attaches them.
	 * An empty array shows ll_no_data and hides the list while leaving the previous adapter
	 * attached. Each field is read with getString, so a missing key throws; the broad catch shows
	 * that message and nothing new is attached.
	 */
	private void set_data(JSONArray arr) {
		LinearLayout ll_no_data = (LinearLayout) rootView.findViewById(R.id.ll_no_data);

		if (arr.length() > 0) {
			recyclerView.setVisibility(View.VISIBLE);
			ll_no_data.setVisibility(View.GONE);
			try {
				adapter = new CustomAdapter(rootView.getContext());

				data = new ArrayList<>();
				CustomPojo current;

				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					String id = obj.getString("ID");
					String code = obj.getString("Code");
					String name = obj.getString("Name");
					String amount = obj.getString("Amount");
					String remark = obj.getString("Remark");
					String date = obj.getString("Date");
					String approve_status = obj.getString("ApproveStatus");
					String status = obj.getString("Status");
					String branch_name = obj.getString("BranchName");
					String img_url = obj.getString("Attachment");
					// Every row gets a new empty JSONArray as its attachment, so CustomAdapter
					// hides img_attach for these rows. The Attachment URL goes to setImg and is
					// loaded by Glide.
					JSONArray img_arr = new JSONArray();

					current = new CustomPojo();
					current.setCode(code);
					current.setId(id);
					current.setBranchName(branch_name);
					current.setType(name);
					current.setDate(date);
					current.setAmount(amount);
					current.setRemark(remark);
					current.setStatusApprove(approve_status);
					current.setStatus(status);
					current.setAttachment(img_arr);
					current.setImg(img_url);

					data.add(current);
				}
				adapter.setListContent(data);

				LinearLayoutManager layoutManager = new LinearLayoutManager(rootView.getContext());
				layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
				recyclerView.setLayoutManager(layoutManager);
				recyclerView.setAdapter(adapter);

			} catch (Exception e) {
				e.printStackTrace();
				new FunctionApp().alertError(activity, e.getMessage());
			}
		} else {
			ll_no_data.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The picker opens on the stored date for the chosen field. Confirming writes the choice back
	 * to the static fields and to that field's text. monthOfYear is zero-based, so picking March
	 * gives 2 and populateSetDate receives 3.
	 */
	private void showDateDialog(final int type) {
		if (type == start_date_code) {
			display_year = selected_start_year;
			display_month = selected_start_month;
			display_day = selected_start_date;
		}
		if (type == end_date_code) {
			display_year = selected_end_year;
			display_month = selected_end_month;
			display_day = selected_end_date;
		}

		date_picker = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {
						if (type == start_date_code) {
							selected_start_year = year;
							selected_start_month = monthOfYear;
							selected_start_date = dayOfMonth;
						}

						if (type == end_date_code) {
							selected_end_year = year;
							selected_end_month = monthOfYear;
							selected_end_date = dayOfMonth;
						}

						populateSetDate(year, monthOfYear + 1, dayOfMonth);
					}

					public void populateSetDate(int year, int month, int day) {
						String month_label = new FunctionApp().getMonth(month);
						String day_label = new FunctionApp().getDay(day);

						if (type == start_date_code) {
							txt_start_date.setText(year + "-" + month_label + "-" + day_label);
						}
						if (type == end_date_code) {
							txt_end_date.setText(year + "-" + month_label + "-" + day_label);
						}
					}
				}, display_year, display_month, display_day);
		date_picker.show();
	}

	/**
	 * Wraps the base context with the saved locale, so resources on this screen resolve in the
	 * chosen language.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(ContextWrapper.wrap(newBase, new LocaleLanguage(newBase).getLocale()));
	}

	/**
	 * For the add and view request codes, data must carry extras with a "status" boolean; true
	 * reloads the list with the current filter dates.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == addRequestCode || requestCode == viewRequestCode) {
			Boolean status = data.getExtras().getBoolean("status");
			if (status) {
				get_data_remburse();
			}
		}
	}

	/**
	 * Mirrors the home button in onOptionsItemSelected, so back and up leave the screen the same
	 * way.
	 */
	@Override
	public void onBackPressed() {
		if (fromIndex) {
			new FunctionApp().intentFinish(activity, Index.class);
		} else {
			new FunctionApp().cancelIntent(getIntent(), activity);
		}
	}

	/**
	 * A single handler serves the add button, the filter link, the sheet's cancel icon, its search
	 * button and both date fields. It tells them apart by reference, and since each is a different
	 * view only one branch runs.
	 */
	@Override
	public void onClick(View v) {
		if (v == btn_add) {
			new FunctionApp().intentResult(activity, ReimburseAdd.class, new FunctionApp().bundleNull(), addRequestCode);
		}

		if (v == txt_filter) {
			filterDialog.show();
		}

		if (v == img_cancel) {
			filterDialog.cancel();
		}

		if (v == btn_search) {
			get_data_remburse();
		}

		if (v == txt_start_date) {
			showDateDialog(start_date_code);
		}
		if (v == txt_end_date) {
			showDateDialog(end_date_code);
		}
	}

	/**
	 * The starting intent must have extras with a "status" boolean, where true means the screen
	 * was opened from Index. The BranchID sent to the server is the session's getUserID value.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reimburse);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.reimbursement));

		baseUrl = getString(R.string.base_url);

		requestQueue = Volley.newRequestQueue(activity);
		rootView = getWindow().getDecorView().getRootView();
		tag = Reimburse.class.getSimpleName();

		SessionMeneger sessionMeneger = new SessionMeneger(activity, "user");
		companyId = sessionMeneger.getCompanyID();
		sessionMeneger.getActivation();
		sessionMeneger.getCompanyName();
		branchId = sessionMeneger.getUserID();
		deviceId = new FunctionApp().DeviceID(activity);

		boolean status = getIntent().getExtras().getBoolean("status");
		if (status) {
			fromIndex = true;
		}

		// The default range runs from day 1 of the current month to today. For example, on the
		// 17th of a month, start is that month's 1st and end is its 17th.
		Calendar calendar = Calendar.getInstance();

		selected_start_year = calendar.get(Calendar.YEAR);
		selected_start_month = calendar.get(Calendar.MONTH);
		selected_start_date = 1;

		selected_end_year = selected_start_year;
		selected_end_month = selected_start_month;
		selected_end_date = calendar.get(Calendar.DAY_OF_MONTH);

		btn_add = (FloatingActionButton) rootView.findViewById(R.id.btn_add);
		txt_filter = (TextView) rootView.findViewById(R.id.txt_filter);

		recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
		// A tap opens ReimburseView with the row ID under viewRequestCode; a long press may offer
		// cancellation.
		recyclerView.addOnItemTouchListener(new CustomAdapter.RecyclerTouchListener(context, recyclerView, new CustomAdapter.ClickListener() {
			@Override
			public void onClick(View view, int position) {
				String id = adapter.getID(position);
				adapter.getStatus(position);

				Bundle bundle = new Bundle();
				bundle.putString("ID", id);

				new FunctionApp().intentResult(activity, ReimburseView.class, bundle, viewRequestCode);
			}

			@Override
			public void onLongClick(View view, int position) {
				String id = adapter.getID(position);
				String status = adapter.getStatus(position);
				String status_approve = adapter.getStatusApprove(position);

				// Cancelling is offered only when status is "1" and approval is neither "2" nor
				// "3". Status "1" with approval "2" or "3" shows AlertnonDelete, and any other
				// status shows hasCanceled. So status "1" with approval "1" opens cancel_data,
				// while status "0" always shows hasCanceled.
				if (status_approve.equals("2") || status_approve.equals("3") || !status.equals("1")) {
					if (status.equals("1")) {
						Toast.makeText(activity, activity.getString(R.string.AlertnonDelete), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity, activity.getString(R.string.hasCanceled), Toast.LENGTH_SHORT).show();
					}
				} else {
					cancel_data(id);
				}
			}
		}));

		// Must come before get_data_remburse, which cancels filterDialog and reads txt_start_date
		// and txt_end_date.
		filter();

		btn_add.setOnClickListener(this);
		txt_filter.setOnClickListener(this);

		get_data_remburse();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// menu_syncron supplies the syncron item, which onOptionsItemSelected turns into a reload.
		getMenuInflater().inflate(R.menu.menu_syncron, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// Stops the Volley queue so no further queued requests are dispatched once the activity is
		// destroyed.
		requestQueue.stop();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
			case android.R.id.home:
				if (fromIndex) {
					new FunctionApp().intentFinish(activity, Index.class);
				} else {
					new FunctionApp().cancelIntent(getIntent(), activity);
				}
				return true;

			// Reloads using whatever dates the filter text views currently show.
			case R.id.syncron:
				get_data_remburse();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
