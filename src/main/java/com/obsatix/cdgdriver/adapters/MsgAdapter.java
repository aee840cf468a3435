/*
 * Backs a sticky-header message list and its fast-scroll index, grouping messages by the calendar
 * month of their timestamp: received dates when messageType is 1, sent dates otherwise. The
 * constructor builds the section start positions and month labels once, and getHeaderId,
 * getHeaderView, getPositionForSection and getSectionForPosition read the same grouping. getView
 * binds each row and attaches click listeners. Those listeners store the message id and row
 * position in shared fields, then post Runnables that send read, delete or receive requests
 * through HTTPPostAsyncTask and change the list when a response arrives. Dialog results come back
 * through callBackPopup, and a booking response in callbackJson is saved to the database before
 * the app switches fragment.
 */
package com.obsatix.cdgdriver.adapters;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.obsatix.cdgdriver.MainActivity;
import com.obsatix.cdgdriver.R;
import com.obsatix.cdgdriver.callbacks.JsonCallback;
import com.obsatix.cdgdriver.callbacks.PopupCallback;
import com.obsatix.cdgdriver.dialogs.DialogMessage;
import com.obsatix.cdgdriver.models.Booking;
import com.obsatix.cdgdriver.models.Message;
import com.obsatix.cdgdriver.stickylistheaders.StickyListHeadersAdapter;
import com.obsatix.cdgdriver.storages.AppPreferences;
import com.obsatix.cdgdriver.storages.DatabaseHandler;
import com.obsatix.cdgdriver.utils.Constants;
import com.obsatix.cdgdriver.utils.HTTPPostAsyncTask;
import com.obsatix.cdgdriver.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The adapter is its own JsonCallback and PopupCallback, so dialog results and the read-message
 * response are routed back into this same instance.
 */
public class MsgAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer, JsonCallback, PopupCallback {
	
	private final Context context;
	/**
	 * The list reference passed in is stored, not copied, so remove and clear here change the
	 * caller's list; updateMessageList swaps in a new reference instead.
	 */
	private List<Message> msgHistoryList;
	private LayoutInflater mInflater;
	/**
	 * Chooses the branch used everywhere below: 1 reads received dates and shows the status text
	 * and receive button, and any other value reads sent dates and hides both.
	 */
	private int messageType;
	
	/**
	 * Parallel arrays built once in the constructor: sectionIndices[i] is the list position where
	 * section i starts, and sectionTexts[i] is its month label; both stay null when the
	 * constructor gets an empty list.
	 */
	private int[] sectionIndices;
	private String[] sectionTexts;

	private PopupCallback popupCallback;
	
	private AppPreferences appPrefs;
	private DatabaseHandler db;
	
	/**
	 * The delete and receive handlers and the shared parameter list are replaced each time getView
	 * inflates a new row, so every row posts through the most recently created instances.
	 */
	private Handler handlerGetBookingAction;
	private Handler handlerDeleteMsgAction;
	private Handler handlerReceiveMsgAction;
	private ArrayList<NameValuePair> nameValuePairsAction;
	
	private Handler handlerReadMsgAction;
	/**
	 * Set by the row click listeners just before they post a Runnable, and read when that Runnable
	 * runs, so the id must be assigned before the post.
	 */
	private String msgId;
	/**
	 * Parameter list used only by rReadMsg, kept apart from nameValuePairsAction so a read request
	 * does not clear the delete or receive parameters.
	 */
	private ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	/**
	 * Points at this adapter, so the read request's response goes to callbackJson below, and the
	 * delete and receive error paths forward to jsonError here.
	 */
	private JsonCallback jsonCallback = MsgAdapter.this;
	/**
	 * Passed to HTTPPostAsyncTask by rReadMsg as its show-loading argument.
	 */
	private boolean isShowLoading = true;
	
	/**
	 * Cached on each recycled header view via setTag, so the header lookup runs only when the view
	 * is first inflated.
	 */
	private class HeaderViewHolder {
		private TextView tvRowHeader;
	}
	
	/**
	 * Cached on each recycled row via setTag, so findViewById and the typeface calls run only once
	 * per inflated row.
	 */
	private class ViewHolder {
		private TextView tvMsg;
		private TextView tvDatetime;
		private TextView tvStatus;

		private Button receiveBtn;
		private Button deleteBtn;
		
		private ImageView ivDivider;
		
		private LinearLayout layoutDateStatus;
	}

	public MsgAdapter(Context context, List<Message> msgHistoryList, int messageType) {
		this.context = context;
		this.appPrefs = new AppPreferences(context);
		this.db = new DatabaseHandler(context);
		this.msgHistoryList = msgHistoryList;
		this.popupCallback = MsgAdapter.this;
		this.messageType = messageType;
		this.handlerReadMsgAction = new Handler();
		
		mInflater = LayoutInflater.from(context);
		
		// Sections are computed only for a non-empty list, and only here, so updateMessageList and
		// the removal methods leave them describing the list the constructor received.
		if(this.msgHistoryList.size()>0) {
			
			// getSectionIndices returns null when any timestamp fails to parse, and the empty
			// array that replaces it makes getSectionTexts return an empty array rather than fail;
			// texts must be built after indices because getSectionTexts reads them.
			sectionIndices = getSectionIndices();
			if(sectionIndices == null) sectionIndices = new int[0];
			sectionTexts = getSectionTexts();
			
			for(int i=0; i<sectionTexts.length; i++) {
				if(Constants.DEBUG_MODE) Log.d("CDGDriver-TAG", "sectionTexts["+i+"]: "+sectionTexts[i]);
			}
		}
	}
	
	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}
	
	/**
	 * Acts only on ID_API_POST_GET_BOOKING responses and ignores every other process id, including
	 * the read-message response that rReadMsg routes here.
	 */
	@Override
	public void callbackJson(String result, int processID, int index) {

		
	    Log.i("yxtb", " MsgAdapter callbackJson");
		
		if(processID==Constants.ID_API_POST_GET_BOOKING) {
			
			// A null or empty body is ignored, and any JSON or type error inside the try is
			// swallowed, so nothing is stored and no fragment switch happens.
			if(result!=null && !result.equalsIgnoreCase("")) {
				JSONObject jsonObj = null;
				boolean status = false;
				String message = "";
				int errorCode = 0;
				try {
					jsonObj = new JSONObject(result);
					// With org.json, getString on a JSON null yields the text "null", so each
					// field is checked against that text and then falls back to 0, false or an
					// empty string.
					if(jsonObj.has("errorCode") && !jsonObj.getString("errorCode").equalsIgnoreCase("null")) {
						errorCode = jsonObj.getInt("errorCode");
					}
					if(jsonObj.has("status") && !jsonObj.getString("status").equalsIgnoreCase("null")) {
						status = jsonObj.getBoolean("status");
					}
					if(jsonObj.has("message") && !jsonObj.getString("message").equalsIgnoreCase("null")) {
						message = jsonObj.getString("message");
					}
					
					// A booking is built only when the response's status is true; a missing or
					// null status leaves it false, and the response is then ignored.
					if(status) {
						
						Booking advanceBooking = new Booking();
						advanceBooking.setJobNo(jsonObj.has("jobNo") && !jsonObj.getString("jobNo").equalsIgnoreCase("null") ? jsonObj.getString("jobNo") : "");
						advanceBooking.setPickupLocation(jsonObj.has("pickupLoc") && !jsonObj.getString("pickupLoc").equalsIgnoreCase("null") ? jsonObj.getString("pickupLoc") : "");
						advanceBooking.setPickupLat(jsonObj.has("pickupLat") && !jsonObj.getString("pickupLat").equalsIgnoreCase("null") ? jsonObj.getDouble("pickupLat") : 0.0);
						advanceBooking.setPickupLon(jsonObj.has("pickupLng") && !jsonObj.getString("pickupLng").equalsIgnoreCase("null") ? jsonObj.getDouble("pickupLng") : 0.0);
						advanceBooking.setPickupPoint(jsonObj.has("pickupPt") && !jsonObj.getString("pickupPt").equalsIgnoreCase("null") ? jsonObj.getString("pickupPt") : "");
						advanceBooking.setDest(jsonObj.has("dest") && !jsonObj.getString("dest").equalsIgnoreCase("null") ? jsonObj.getString("dest") : "");
						advanceBooking.setDestLat(jsonObj.has("destLat") && !jsonObj.getString("destLat").equalsIgnoreCase("null") ? jsonObj.getDouble("destLat") : 0.0);
						advanceBooking.setDestLon(jsonObj.has("destLng") && !jsonObj.getString("destLng").equalsIgnoreCase("null") ? jsonObj.getDouble("destLng") : 0.0);
						advanceBooking.setDriverNotes(jsonObj.has("driverNotes") && !jsonObj.getString("driverNotes").equalsIgnoreCase("null") ? jsonObj.getString("driverNotes") : "");
						advanceBooking.setPaxName(jsonObj.has("paxName") && !jsonObj.getString("paxName").equalsIgnoreCase("null") ? jsonObj.getString("paxName") : "");
						advanceBooking.setPaxContact(jsonObj.has("paxContact") && !jsonObj.getString("paxContact").equalsIgnoreCase("null") ? jsonObj.getString("paxContact") : "");
						advanceBooking.setBookingTime(jsonObj.has("bookingTime") && !jsonObj.getString("bookingTime").equalsIgnoreCase("null") ? jsonObj.getString("bookingTime") : "");
						advanceBooking.setConfirmationTime(jsonObj.has("confirmationTime") && !jsonObj.getString("confirmationTime").equalsIgnoreCase("null") ? jsonObj.getString("confirmationTime") : "");
						advanceBooking.setBookingFee(jsonObj.has("bookingFee") && !jsonObj.getString("bookingFee").equalsIgnoreCase("null") ? jsonObj.getDouble("bookingFee") : 0.0);
						advanceBooking.setEstimatedFare(jsonObj.has("estimatedFare") && !jsonObj.getString("estimatedFare").equalsIgnoreCase("null") ? jsonObj.getDouble("estimatedFare") : 0.0);
						advanceBooking.setETA(jsonObj.has("eta") && !jsonObj.getString("eta").equalsIgnoreCase("null") ? jsonObj.getInt("eta") : 0);
						advanceBooking.setVehicleId(jsonObj.has("vehicleID") && !jsonObj.getString("vehicleID").equalsIgnoreCase("null") ? jsonObj.getString("vehicleID") : "");
						advanceBooking.setVehicleType(jsonObj.has("vehicleType") && !jsonObj.getString("vehicleType").equalsIgnoreCase("null") ? jsonObj.getString("vehicleType") : "");
						advanceBooking.setCompanyName(jsonObj.has("company") && !jsonObj.getString("company").equalsIgnoreCase("null") ? jsonObj.getString("company") : "");
						advanceBooking.setPromoCode(jsonObj.has("promoCode") && !jsonObj.getString("promoCode").equalsIgnoreCase("null") ? jsonObj.getString("promoCode") : "");
						advanceBooking.setPromoAmount(jsonObj.has("promoAmt") && !jsonObj.getString("promoAmt").equalsIgnoreCase("null") ? jsonObj.getDouble("promoAmt") : 0.0);
						advanceBooking.setPaymentMode(jsonObj.has("paymentMode") && !jsonObj.getString("paymentMode").equalsIgnoreCase("null") ? jsonObj.getString("paymentMode") : "");
						advanceBooking.setCarFare(jsonObj.has("carFare") && !jsonObj.getString("carFare").equalsIgnoreCase("null") ? jsonObj.getDouble("carFare") : 0.0);
						advanceBooking.setStatus(jsonObj.has("jobStatus") && !jsonObj.getString("jobStatus").equalsIgnoreCase("null") ? jsonObj.getInt("jobStatus") : 0);
						// These two flags have no "null" check, so a JSON null here makes
						// getBoolean throw and the whole booking is dropped by the catch below.
						advanceBooking.setDriverStartMeter(jsonObj.has("driverStartMeter") ? jsonObj.getBoolean("driverStartMeter") : false);
						advanceBooking.setBookingTips(jsonObj.has("bookingTips") ? jsonObj.getBoolean("bookingTips") : false);
						// The tip value is read as text and parsed with Double.parseDouble, so a
						// numeric string such as "2.5" is accepted as 2.5, and a non-numeric one
						// throws into the catch.
						advanceBooking.setBookingTipsVal(jsonObj.has("bookingTipsVal") && !jsonObj.getString("bookingTipsVal").equalsIgnoreCase("null") ? Double.parseDouble(jsonObj.getString("bookingTipsVal")) : 0.0);
						advanceBooking.setListing(true);
						
						// The booking is stored under the logged-in driver's id before the
						// fragment switch, so the screen that opens next can read it from the
						// database.
						db.addAdvanceBooking(appPrefs.getDriverInfo().getId(), advanceBooking);
						Log.i("yxtb ajbookingadaptor", result);
						Bundle bundle = new Bundle();
						// Switches to the fragment keyed by this fixed string, passing an empty
						// bundle.
						MainActivity.switchFragment("\u9884\u7ea6\u8ba2\u5355\u8fdb\u5c55", bundle,false);
					}
					
				} catch (Exception e) {
				}
			}
			
		}
	}

	@Override
	public void jsonError(String msg, int processID) {
		
	}
	
	/**
	 * Handles results from DialogMessage opened with POPUP_MESSAGE; data carries the row position
	 * the dialog was created with.
	 */
	@Override
	public void callBackPopup(Object data, int processID, int index) {
		if (processID == Constants.POPUP_MESSAGE) {
			if (index == Constants.DIALOG_BUTTON_MSG_DELETE) {
            	Log.i("yxtb", "delete item notifyDataSetChanged");
            	Integer position = (Integer)data;
            	// intValue() selects List.remove(int); passing the Integer itself would call
            	// remove(Object) and look for an equal element instead of removing by index.
            	msgHistoryList.remove(position.intValue());
            	notifyDataSetChanged();
			} else if (index == Constants.DIALOG_BUTTON_MSG_CLOSE) {
				Log.i("yxtb", "close item notifyDataSetChanged");
        		Integer position = (Integer)data;
        		// Status 1 is written straight into the list item, and notifyDataSetChanged
        		// redraws the row, whose status text comes from Utils.getMessageStatusById.
        		msgHistoryList.get(position.intValue()).setStatus(1);
        		notifyDataSetChanged();
			}
		}
	}
	
	// indices of the first message of each month
	private int getSectionIndices()[] {
		if (messageType == 1) {
			// Walks the list once and records a new section start whenever a message's yyyy-MM
			// differs from that of the message that opened the current section. For months A, A,
			// B, B, C the result is {0, 2, 4}. Only neighbouring rows are compared, so A, B, A
			// gives {0, 1, 2}, and the grouping follows the list's own order. Any parse or other
			// exception returns null.
			ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
			try {
				// For "...T10:15:30+08:00", lastIndexOf("+") cuts the offset away, leaving
				// "yyyy-MM-dd'T'HH:mm:ss" text that sdf01 can parse.
				String lastFirstReceivedTime = msgHistoryList.get(0).getReceivedDate();
				if(Constants.DEBUG_MODE) Log.d("CDGDriver-TAG", "lastFirstReceivedTime 01: "+lastFirstReceivedTime);
				// strip the timezone offset before parsing
				if(lastFirstReceivedTime.lastIndexOf("+")>=0) {
					lastFirstReceivedTime = lastFirstReceivedTime.substring(0, lastFirstReceivedTime.lastIndexOf("+"));
				} else if(lastFirstReceivedTime.lastIndexOf("-")>=0) {
					lastFirstReceivedTime = lastFirstReceivedTime.substring(0, lastFirstReceivedTime.lastIndexOf("-"));
				}
				if(Constants.DEBUG_MODE) Log.d("CDGDriver-TAG", "lastFirstReceivedTime 02: "+lastFirstReceivedTime);
				SimpleDateFormat sdf01 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				SimpleDateFormat sdf02 = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat sdf03 = new SimpleDateFormat("yyyy-MM");
				Date lastFirstReceivedTimeDate = sdf01.parse(lastFirstReceivedTime);
				// Position 0 always opens the first section, which is why the loop starts at 1.
				sectionIndices.add(0);
				for (int i = 1; i < msgHistoryList.size(); i++) {
					String receivedTime = msgHistoryList.get(i).getReceivedDate();
					if(Constants.DEBUG_MODE) Log.d("CDGDriver-TAG", "receivedTime 01: "+receivedTime);
					if(receivedTime.lastIndexOf("+")>=0) {
						receivedTime = receivedTime.substring(0, receivedTime.lastIndexOf("+"));
					} else if(lastFirstReceivedTime.lastIndexOf("-")>=0) {
						receivedTime = receivedTime.substring(0, receivedTime.lastIndexOf("-"));
					}
					if(Constants.DEBUG_MODE) Log.d("CDGDriver-TAG", "receivedTime 02: "+receivedTime);

					// Both sides are formatted as yyyy-MM, so messages on different days or times
					// of the same month compare equal and stay in one section.
					if (!sdf03.format(sdf01.parse(receivedTime)).equalsIgnoreCase(sdf03.format(lastFirstReceivedTimeDate))) {
						lastFirstReceivedTime = msgHistoryList.get(i).getReceivedDate();
						if(lastFirstReceivedTime.lastIndexOf("+")>=0) {
							lastFirstReceivedTime = lastFirstReceivedTime.substring(0, lastFirstReceivedTime.lastIndexOf("+"));
						} else if(lastFirstReceivedTime.lastIndexOf("-")>=0) {
							lastFirstReceivedTime = lastFirstReceivedTime.substring(0, lastFirstReceivedTime.lastIndexOf("-"));
						}
						// The comparison base moves to the message that opened the new section, so
						// later rows are compared against it.
						lastFirstReceivedTimeDate = sdf01.parse(lastFirstReceivedTime);
						sectionIndices.add(i);
					}
				}
				// The boxed list is copied into an int[] because SectionIndexer lookups below
				// index a plain array.
				int[] sections = new int[sectionIndices.size()];
				for (int i = 0; i < sectionIndices.size(); i++) {
					sections[i] = sectionIndices.get(i);
				}
				return sections;
			} catch (ParseException e) {
				if(Constants.DEBUG_MODE) {
					e.printStackTrace();
					Log.e("CDGDriver-TAG", "ParseException: "+e.toString());
				}
			} catch (Exception e) {
				if(Constants.DEBUG_MODE) {
					e.printStackTrace();
					Log.e("CDGDriver-TAG", "Exception: "+e.toString());
				}
			}
		} else {
			ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
			try {
				String lastFirstSentTime = msgHistoryList.get(0).getSentDate();
				if(Constants.DEBUG_MODE) Log.d("CDGDriver-TAG", "lastFirstSentTime 01: "+lastFirstSentTime);
				if(lastFirstSentTime.lastIndexOf("+")>=0) {
					lastFirstSentTime = lastFirstSentTime.substring(0, lastFirstSentTime.lastIndexOf("+"));
				} else if(lastFirstSentTime.lastIndexOf("-")>=0) {
					lastFirstSentTime = lastFirstSentTime.substring(0, lastFirstSentTime.lastIndexOf("-"));
				}
				if(Constants.DEBUG_MODE) Log.d("CDGDriver-TAG", "lastFirstSentTime 02: "+lastFirstSentTime);
				SimpleDateFormat sdf01 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				SimpleDateFormat sdf02 = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat sdf03 = new SimpleDateFormat("yyyy-MM");
				Date lastFirstSentTimeDate = sdf01.parse(lastFirstSentTime);
				sectionIndices.add(0);
				for (int i = 1; i < msgHistoryList.size(); i++) {
					String sentTime = msgHistoryList.get(i).getSentDate();
					if(Constants.DEBUG_MODE) Log.d("CDGDriver-TAG", "sentTime 01: "+sentTime);
					if(sentTime.lastIndexOf("+")>=0) {
						sentTime = sentTime.substring(0, sentTime.lastIndexOf("+"));
					} else if(lastFirstSentTime.lastIndexOf("-")>=0) {
						sentTime = sentTime.substring(0, sentTime.lastIndexOf("-"));
					}
					if(Constants.DEBUG_MODE) Log.d("CDGDriver-TAG", "sentTime 02: "+sentTime);

					if (!sdf03.format(sdf01.parse(sentTime)).equalsIgnoreCase(sdf03.format(lastFirstSentTimeDate))) {
						lastFirstSentTime = msgHistoryList.get(i).getSentDate();
						if(lastFirstSentTime.lastIndexOf("+")>=0) {
							lastFirstSentTime = lastFirstSentTime.substring(0, lastFirstSentTime.lastIndexOf("+"));
						} else if(lastFirstSentTime.lastIndexOf("-")>=0) {
							lastFirstSentTime = lastFirstSentTime.substring(0, lastFirstSentTime.lastIndexOf("-"));
						}
						lastFirstSentTimeDate = sdf01.parse(lastFirstSentTime);
						sectionIndices.add(i);
					}
				}
				int[] sections = new int[sectionIndices.size()];
				for (int i = 0; i < sectionIndices.size(); i++) {
					sections[i] = sectionIndices.get(i);
				}
				return sections;
			} catch (ParseException e) {
				if(Constants.DEBUG_MODE) {
					e.printStackTrace();
					Log.e("CDGDriver-TAG", "ParseException: "+e.toString());
				}
			} catch (Exception e) {
				if(Constants.DEBUG_MODE) {
					e.printStackTrace();
					Log.e("CDGDriver-TAG", "Exception: "+e.toString());
				}
			}
		}
		return null;
	}

	private String[] getSectionTexts() {
		// Builds one label per section start by formatting that message's date as "MMM yyyy" in
		// upper case. If parsing fails partway, the catch leaves the remaining labels null, and
		// the partly filled array is returned.
		if (messageType == 1) {
			SimpleDateFormat sdf01 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			SimpleDateFormat sdf02 = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat sdf03 = new SimpleDateFormat("yyyy-MM");
			SimpleDateFormat sdf04 = new SimpleDateFormat("MMM yyyy");
			Calendar.getInstance().getTime();
			String[] dates = new String[sectionIndices.length];
			try {
				for (int i = 0; i < sectionIndices.length; i++) {
					String receivedTime = msgHistoryList.get(sectionIndices[i]).getReceivedDate();
					if(receivedTime.lastIndexOf("+")>=0) {
						receivedTime = receivedTime.substring(0, receivedTime.lastIndexOf("+"));
					} else if(receivedTime.lastIndexOf("-")>=0) {
						receivedTime = receivedTime.substring(0, receivedTime.lastIndexOf("-"));
					}
					Date receivedTimeDate = sdf01.parse(receivedTime);
					// The month abbreviation comes from the default locale's SimpleDateFormat
					// symbols and is then upper-cased for the fast-scroll overlay.
					dates[i] = sdf04.format(receivedTimeDate).toUpperCase();
					if(Constants.DEBUG_MODE) Log.d("CDGDriver-TAG", "sectionIndices["+i+"]: "+sectionIndices[i]);
					if(Constants.DEBUG_MODE) Log.d("CDGDriver-TAG", "dates["+i+"]: "+dates[i]);
				}
			} catch (ParseException e) {
				if(Constants.DEBUG_MODE) {
					e.printStackTrace();
					Log.e("CDGDriver-TAG", "ParseException: "+e.toString());
				}
			} catch (Exception e) {
				if(Constants.DEBUG_MODE) {
					e.printStackTrace();
					Log.e("CDGDriver-TAG", "Exception: "+e.toString());
				}
			}
			return dates;
		} else {
			SimpleDateFormat sdf01 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			SimpleDateFormat sdf02 = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat sdf03 = new SimpleDateFormat("yyyy-MM");
			SimpleDateFormat sdf04 = new SimpleDateFormat("MMM yyyy");
			Calendar.getInstance().getTime();
			String[] dates = new String[sectionIndices.length];
			try {
				for (int i = 0; i < sectionIndices.length; i++) {
					String sentTime = msgHistoryList.get(sectionIndices[i]).getSentDate();
					if(sentTime.lastIndexOf("+")>=0) {
						sentTime = sentTime.substring(0, sentTime.lastIndexOf("+"));
					} else if(sentTime.lastIndexOf("-")>=0) {
						sentTime = sentTime.substring(0, sentTime.lastIndexOf("-"));
					}
					Date sentTimeDate = sdf01.parse(sentTime);
					dates[i] = sdf04.format(sentTimeDate).toUpperCase();
					if(Constants.DEBUG_MODE) Log.d("CDGDriver-TAG", "sectionIndices["+i+"]: "+sectionIndices[i]);
					if(Constants.DEBUG_MODE) Log.d("CDGDriver-TAG", "dates["+i+"]: "+dates[i]);
				}
			} catch (ParseException e) {
				if(Constants.DEBUG_MODE) {
					e.printStackTrace();
					Log.e("CDGDriver-TAG", "ParseException: "+e.toString());
				}
			} catch (Exception e) {
				if(Constants.DEBUG_MODE) {
					e.printStackTrace();
					Log.e("CDGDriver-TAG", "Exception: "+e.toString());
				}
			}
			return dates;
		}
	}
	
	@Override
	public int getCount() {
		return msgHistoryList.size();
	}

	@Override
	public Message getItem(int position) {
		return msgHistoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids change whenever a message is removed and
		// later rows shift up.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		final int passPosition = position;
		// passPosition and selectedMessageHistory are final so the click listeners created for
		// this bind can capture them; recycled rows get fresh listeners on each bind.
		final Message selectedMessageHistory = getItem(position);
		View rowView = convertView;
		// Both branches inflate the same layout and differ only in which date they show and which
		// buttons and status text are visible.
		if(messageType==1) {
			if (rowView == null) {
				rowView = mInflater.inflate(R.layout.row_msg_history, parent, false);
				holder = new ViewHolder();
				holder.layoutDateStatus = (LinearLayout) rowView.findViewById(R.id.layout_date_status);
				holder.tvDatetime = (TextView) rowView.findViewById(R.id.tv_datetime);
				holder.tvDatetime.setTypeface(Utils.getFontDINProBold(context));
				holder.tvStatus = (TextView) rowView.findViewById(R.id.tv_status);
				holder.tvStatus.setTypeface(Utils.getFontDINProBold(context));
				holder.tvMsg = (TextView) rowView.findViewById(R.id.tv_msg);
				holder.tvMsg.setTypeface(Utils.getFontDINProBold(context));
				holder.receiveBtn = (Button) rowView.findViewById(R.id.btn_received);
				holder.receiveBtn.setTypeface(Utils.getFontDINProBold(context));
				holder.deleteBtn = (Button) rowView.findViewById(R.id.btn_delete);
				holder.deleteBtn.setTypeface(Utils.getFontDINProBold(context));
				
				// getView runs on the UI thread, so these Handlers are bound to its looper and the
				// posted Runnables run there too.
				handlerGetBookingAction = new Handler();
				handlerDeleteMsgAction = new Handler();
				handlerReceiveMsgAction = new Handler();
				nameValuePairsAction = new ArrayList<NameValuePair>();
				
				holder.ivDivider = (ImageView) rowView.findViewById(R.id.iv_divider);
				rowView.setTag(holder);
			} else {
				holder = (ViewHolder) rowView.getTag();
			}
			
			// Unlike the header code, this pattern parses the offset with ZZZZZ instead of cutting
			// it off, and sdf02 then prints the time in the device's default time zone as
			// "yyyy-MM-dd HH:mm".
			SimpleDateFormat sdf01 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
			SimpleDateFormat sdf02 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			holder.tvDatetime.setText("");
			try {
				// An empty date is skipped, which leaves the text cleared above instead of raising
				// a parse error.
				if(!selectedMessageHistory.getReceivedDate().equalsIgnoreCase("")) {
					holder.tvDatetime.setText(sdf02.format(sdf01.parse(selectedMessageHistory.getReceivedDate())).toUpperCase());
				}
			} catch (ParseException e) {
				if(Constants.DEBUG_MODE) Log.e("CDGDriver-TAG", "ParseException: "+e.toString());
			} catch (Exception e) {
				if(Constants.DEBUG_MODE) Log.e("CDGDriver-TAG", "Exception: "+e.toString());
			}
			// On an empty date or a parse failure, the text view is left empty.
			holder.tvDatetime.setText(holder.tvDatetime.getText().toString());
			holder.tvStatus.setVisibility(View.VISIBLE);
			holder.tvStatus.setText(Utils.getMessageStatusById(selectedMessageHistory.getStatus()).toUpperCase());
			holder.tvMsg.setText(selectedMessageHistory.getMsg());
			
			
			// The divider is hidden only on the last row: with 5 messages, position 4 gives 4 + 1
			// == 5.
			if(getCount()==position+1) {
				holder.ivDivider.setVisibility(View.GONE);
			} else {
				holder.ivDivider.setVisibility(View.VISIBLE);
			}
			
			holder.tvMsg.setOnClickListener(new View.OnClickListener() {
	        	@Override
	            public void onClick(View v) {

	            	// Status 2 is set locally and the list redrawn before the read request goes
	            	// out, so the row updates even if the request later fails.
	            	msgHistoryList.get(passPosition).setStatus(2);
					notifyDataSetChanged();		
	            	
	            	msgId = String.valueOf(selectedMessageHistory.getMsgId());
	            	// rReadMsg reads msgId when it runs, so it sends the id assigned on the line
	            	// above unless another click replaces it first.
	            	handlerReadMsgAction.post(rReadMsg);
	            	
	            	// The dialog gets the row position; its delete or close result comes back to
	            	// callBackPopup with that position as data.
	            	DialogMessage dialogMessage = new DialogMessage(context, Constants.POPUP_MESSAGE, popupCallback, passPosition, selectedMessageHistory);
	            	dialogMessage.show();
	            }
	        });
			
			holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
	        	@Override
	            public void onClick(View v) {
	            	// The position is saved before the request, which takes the message at this
	            	// index and removes that message when its response arrives.
	            	deletePosition = passPosition;

            		msgId = String.valueOf(selectedMessageHistory.getMsgId());
            		handlerDeleteMsgAction.post(rDeleteMessage);
	            }
	        });
			
			// The listener is attached only while the button is visible; once rReceiveMessage
			// clears the flag, the next bind hides the button.
			if(selectedMessageHistory.isShowReceivedBtn()) {
				holder.receiveBtn.setVisibility(View.VISIBLE);
				holder.receiveBtn.setOnClickListener(new View.OnClickListener() {
				       @Override
				           public void onClick(View v) {
						   	// The position is saved so rReceiveMessage can take the message at
						   	// this index as the target that its response updates.
						   	receivePosition = passPosition;
						   	msgId = String.valueOf(selectedMessageHistory.getMsgId());
						   	handlerReceiveMsgAction.post(rReceiveMessage);
				           }
				   });
			} else {
				holder.receiveBtn.setVisibility(View.GONE);
			}			
			
		} else {
			
			// Any messageType other than 1 lands here; no receive handler is created, and the
			// receive button is hidden below, so rReceiveMessage cannot be posted from these rows.
			if (rowView == null) {
				rowView = mInflater.inflate(R.layout.row_msg_history, parent, false);
				holder = new ViewHolder();
				holder.layoutDateStatus = (LinearLayout) rowView.findViewById(R.id.layout_date_status);
				holder.tvDatetime = (TextView) rowView.findViewById(R.id.tv_datetime);
				holder.tvDatetime.setTypeface(Utils.getFontDINProBold(context));
				holder.tvStatus = (TextView) rowView.findViewById(R.id.tv_status);
				holder.tvStatus.setTypeface(Utils.getFontDINProBold(context));
				holder.tvMsg = (TextView) rowView.findViewById(R.id.tv_msg);
				holder.tvMsg.setTypeface(Utils.getFontDINProBold(context));
				holder.receiveBtn = (Button) rowView.findViewById(R.id.btn_received);
				holder.receiveBtn.setTypeface(Utils.getFontDINProBold(context));
				holder.deleteBtn = (Button) rowView.findViewById(R.id.btn_delete);
				holder.deleteBtn.setTypeface(Utils.getFontDINProBold(context));
				
				handlerGetBookingAction = new Handler();
				handlerDeleteMsgAction = new Handler();
				nameValuePairsAction = new ArrayList<NameValuePair>();
				
				holder.ivDivider = (ImageView) rowView.findViewById(R.id.iv_divider);
				rowView.setTag(holder);
			} else {
				holder = (ViewHolder) rowView.getTag();
			}
			
			SimpleDateFormat sdf01 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
			SimpleDateFormat sdf02 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			holder.tvDatetime.setText("");
			try {
				if(!selectedMessageHistory.getSentDate().equalsIgnoreCase("")) {
					holder.tvDatetime.setText(sdf02.format(sdf01.parse(selectedMessageHistory.getSentDate())).toUpperCase());
				}
			} catch (ParseException e) {
				if(Constants.DEBUG_MODE) Log.e("CDGDriver-TAG", "ParseException: "+e.toString());
			} catch (Exception e) {
				if(Constants.DEBUG_MODE) Log.e("CDGDriver-TAG", "Exception: "+e.toString());
			}
			holder.tvDatetime.setText(holder.tvDatetime.getText().toString());
			// Rows in this branch show no status text.
			holder.tvStatus.setVisibility(View.GONE);
			holder.tvMsg.setText(selectedMessageHistory.getMsg());
			holder.receiveBtn.setVisibility(View.GONE);
			
			if(getCount()==position+1) {
				holder.ivDivider.setVisibility(View.GONE);
			} else {
				holder.ivDivider.setVisibility(View.VISIBLE);
			}
			
			// Opening a message here only shows the dialog; unlike the messageType 1 branch, it
			// changes no status and sends no read request.
			holder.tvMsg.setOnClickListener(new View.OnClickListener() {
	        	@Override
	            public void onClick(View v) {
	            	DialogMessage dialogMessage = new DialogMessage(context, Constants.POPUP_MESSAGE, popupCallback, passPosition, selectedMessageHistory);
	            	dialogMessage.show();					
	            }
	        });
			
			holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
	        	@Override
	            public void onClick(View v) {
	            	deletePosition = passPosition;
	            		msgId = String.valueOf(selectedMessageHistory.getMsgId());
	            		handlerDeleteMsgAction.post(rDeleteMessage);
	            }
	        });

		}

		return rowView;
	}

	/**
	 * The header for a position is labelled with the year and month of that message;
	 * StickyListHeaders decides which rows share it through getHeaderId.
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		final HeaderViewHolder holder;
		Message selectedMessageHistory = getItem(position);
		View rowView = convertView;
		if (messageType == 1) {
			if (rowView == null) {
				rowView = mInflater.inflate(R.layout.row_msg_history_header,
						parent, false);
				holder = new HeaderViewHolder();
				holder.tvRowHeader = (TextView) rowView
						.findViewById(R.id.tv_row_header);
				holder.tvRowHeader.setTypeface(Utils.getFontDINProRegular(context));
				rowView.setTag(holder);
			} else {
				holder = (HeaderViewHolder) rowView.getTag();
			}

			if (Constants.DEBUG_MODE) {
			}

			// header with year and month
			String messageTime = selectedMessageHistory.getReceivedDate();
			// The offset is cut off before parsing, as in getSectionIndices, because sdf01 has no
			// zone field.
			if (messageTime.lastIndexOf("+") >= 0) {
				messageTime = messageTime.substring(0,
						messageTime.lastIndexOf("+"));
			} else if (messageTime.lastIndexOf("-") >= 0) {
				messageTime = messageTime.substring(0,
						messageTime.lastIndexOf("-"));
			}

			SimpleDateFormat sdf01 = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss");
			SimpleDateFormat sdf04 = new SimpleDateFormat("MMM yyyy");
			
			try {
				Date receivedTimeDate = sdf01.parse(messageTime);
			
				// The month is read through a Calendar in the device's default time zone, matching
				// how sdf01 parsed the text.
				Calendar cal = Calendar.getInstance();
				cal.setTime(receivedTimeDate);
				
				
				int year =  cal.get(Calendar.YEAR);
				int month = cal.get(Calendar.MONTH);
				// Calendar.MONTH counts from 0, so an index of 4 becomes 5 before it is shown.
				month = month+1;
				
				// Year digits, then 年, then month digits, then 月; the month has no leading zero,
				// so index 4 becomes 5 and 11 becomes 12.
				String dateStr =  String.valueOf(year)+"年"+String.valueOf(month)+"月";
							
				holder.tvRowHeader.setText(dateStr);
			} catch (ParseException e) {
				if (Constants.DEBUG_MODE) {
					e.printStackTrace();
					Log.e("CDGDriver-TAG", "ParseException: " + e.toString());
				}
			} catch (Exception e) {
				if (Constants.DEBUG_MODE) {
					e.printStackTrace();
					Log.e("CDGDriver-TAG", "Exception: " + e.toString());
				}
			}
		} else {
			if (rowView == null) {
				rowView = mInflater.inflate(R.layout.row_msg_history_header,
						parent, false);
				holder = new HeaderViewHolder();
				holder.tvRowHeader = (TextView) rowView
						.findViewById(R.id.tv_row_header);
				holder.tvRowHeader.setTypeface(Utils.getFontDINProRegular(context));
				rowView.setTag(holder);
			} else {
				holder = (HeaderViewHolder) rowView.getTag();
			}

			if (Constants.DEBUG_MODE) {
			}

			// header with year and month
			String messageTime = selectedMessageHistory.getSentDate();
			if (messageTime.lastIndexOf("+") >= 0) {
				messageTime = messageTime.substring(0,
						messageTime.lastIndexOf("+"));
			} else if (messageTime.lastIndexOf("-") >= 0) {
				messageTime = messageTime.substring(0,
						messageTime.lastIndexOf("-"));
			}

			SimpleDateFormat sdf01 = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss");
			SimpleDateFormat sdf04 = new SimpleDateFormat("MMM yyyy");
			
			try {
				Date receivedTimeDate = sdf01.parse(messageTime);
			
				Calendar cal = Calendar.getInstance();
				cal.setTime(receivedTimeDate);
				
				
				int year =  cal.get(Calendar.YEAR);
				int month = cal.get(Calendar.MONTH);
				month = month+1;
				
				String dateStr =  String.valueOf(year)+"年"+String.valueOf(month)+"月";
							
				holder.tvRowHeader.setText(dateStr);
			} catch (ParseException e) {
				if (Constants.DEBUG_MODE) {
					e.printStackTrace();
					Log.e("CDGDriver-TAG", "ParseException: " + e.toString());
				}
			} catch (Exception e) {
				if (Constants.DEBUG_MODE) {
					e.printStackTrace();
					Log.e("CDGDriver-TAG", "Exception: " + e.toString());
				}
			}
		}
		return rowView;
	}

	/**
	 * Gives every message of one calendar month the same id, so StickyListHeaders shows one header
	 * per month run.
	 */
	@Override
	public long getHeaderId(int position) {
		if(messageType==1) {
			SimpleDateFormat sdf01 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			SimpleDateFormat sdf02 = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat sdf03 = new SimpleDateFormat("yyyy-MM");
			try {
				String receivedTime = msgHistoryList.get(position).getReceivedDate();
				if(receivedTime.lastIndexOf("+")>=0) {
					receivedTime = receivedTime.substring(0, receivedTime.lastIndexOf("+"));
				} else if(receivedTime.lastIndexOf("-")>=0) {
					receivedTime = receivedTime.substring(0, receivedTime.lastIndexOf("-"));
				}
				// collapse the date so that all messages of one month share an id
				Date receivedTimeDate = sdf01.parse(receivedTime);
				// setDate(0) rolls back to the last day of the previous month, which is the same
				// day for every date within one month; with the time fields zeroed and sdf01
				// carrying no milliseconds, each month maps to a single millisecond value.
				receivedTimeDate.setDate(0);
				receivedTimeDate.setHours(0);
				receivedTimeDate.setMinutes(0);
				receivedTimeDate.setSeconds(0);
				return receivedTimeDate.getTime();
			} catch (ParseException e) {
				if(Constants.DEBUG_MODE) {
					e.printStackTrace();
					Log.e("CDGDriver-TAG", "ParseException: "+e.toString());
				}
				// Every message whose date cannot be parsed shares header id 0.
				return 0;
			} catch (Exception e) {
				if(Constants.DEBUG_MODE) {
					e.printStackTrace();
					Log.e("CDGDriver-TAG", "Exception: "+e.toString());
				}
				return 0;
			}	
		} else {
			SimpleDateFormat sdf01 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			SimpleDateFormat sdf02 = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat sdf03 = new SimpleDateFormat("yyyy-MM");
			try {
				String sentTime = msgHistoryList.get(position).getSentDate();
				if(sentTime.lastIndexOf("+")>=0) {
					sentTime = sentTime.substring(0, sentTime.lastIndexOf("+"));
				} else if(sentTime.lastIndexOf("-")>=0) {
					sentTime = sentTime.substring(0, sentTime.lastIndexOf("-"));
				}
				Date sentTimeDate = sdf01.parse(sentTime);
				sentTimeDate.setDate(0);
				sentTimeDate.setHours(0);
				sentTimeDate.setMinutes(0);
				sentTimeDate.setSeconds(0);
				return sentTimeDate.getTime();
			} catch (ParseException e) {
				if(Constants.DEBUG_MODE) {
					e.printStackTrace();
					Log.e("CDGDriver-TAG", "ParseException: "+e.toString());
				}
				return 0;
			} catch (Exception e) {
				if(Constants.DEBUG_MODE) {
					e.printStackTrace();
					Log.e("CDGDriver-TAG", "Exception: "+e.toString());
				}
				return 0;
			}		
		}
	}

	/**
	 * Clamps the requested section into range: with sectionIndices {0, 3, 7}, section 5 becomes 2
	 * and returns position 7, and section -1 becomes 0 and returns position 0.
	 */
	@Override
	public int getPositionForSection(int section) {
		if (sectionIndices.length == 0) {
			return 0;
		}
 
		if (section >= sectionIndices.length) {
			section = sectionIndices.length - 1;
		} else if (section < 0) {
			section = 0;
		}
		return sectionIndices[section];
	}
 
	/**
	 * Returns the last section whose start is not after the position. With {0, 3, 7}, position 5
	 * stops at 7 and returns 1, position 0 stops at 3 and returns 0, and position 8 passes every
	 * start and returns 2.
	 */
	@Override
	public int getSectionForPosition(int position) {
		for (int i = 0; i < sectionIndices.length; i++) {
			if (position < sectionIndices[i]) {
				return i - 1;
			}
		}
		return sectionIndices.length - 1;
	}
 
	/**
	 * Returns the month labels built in the constructor; the index shows them in the same order as
	 * sectionIndices.
	 */
	@Override
	public Object[] getSections() {
		return sectionTexts;
	}
	
	/**
	 * Only the list reference is replaced; sectionIndices and sectionTexts are left as they are.
	 */
	public void updateMessageList(List<Message> messagelist) {
		this.msgHistoryList = messagelist;
		Log.i("yxtb", "updateMessageList");
		notifyDataSetChanged();
	}
	
	/**
	 * Uses List.remove(int), so the row at this index is removed and every later row shifts up by
	 * one position.
	 */
	public void removeMessage(int position) {
		
		msgHistoryList.remove(position);
      
		notifyDataSetChanged();
	}

	/**
	 * Empties the list in place; because the reference is shared, the caller's list is emptied
	 * too.
	 */
	public void clearAll() {
		msgHistoryList.clear();
		notifyDataSetChanged();
		
	}

	/**
	 * Written by the delete listeners just before rDeleteMessage is posted.
	 */
	private int deletePosition;
	/**
	 * The parameter list is shared with rReceiveMessage and cleared on each run; each request
	 * sends the copy it took when it was made. The vehicle id is the one currently selected for the
	 * logged-in driver.
	 */
	private Runnable rDeleteMessage = new Runnable() {
		@Override
		public void run() {
			nameValuePairsAction.clear();
			nameValuePairsAction.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(context)));
			nameValuePairsAction.add(new BasicNameValuePair("deviceType", "Android"));
			nameValuePairsAction.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
			nameValuePairsAction.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
			nameValuePairsAction.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
			nameValuePairsAction.add(new BasicNameValuePair("msgId", String.valueOf(msgId)));
			// Any non-empty response counts as success; the body is not inspected.
			final Message deleteTarget = msgHistoryList.get(deletePosition);
			new HTTPPostAsyncTask(context, nameValuePairsAction, Constants.API_BASE_URL, "deleteMsg", new JsonCallback() {
				@Override
				public void callbackJson(String result, int processID, int index) {
					// remove(Object) returns false when the message is already gone, and no redraw
					// happens in that case.
					if(result!=null && !result.equalsIgnoreCase("") && msgHistoryList.remove(deleteTarget)) {
						notifyDataSetChanged();
					}
				}
				@Override
				public void jsonError(String msg, int processID) {
					// Errors go to this adapter's jsonError, which does nothing.
					jsonCallback.jsonError(msg, processID);
				}
			}, Constants.ID_API_POST_DELETE_MSG, true, false);
		}
	};

	/**
	 * Written by the receive listener just before rReceiveMessage is posted.
	 */
	private int receivePosition;
	private Runnable rReceiveMessage = new Runnable() {
		@Override
		public void run() {
			nameValuePairsAction.clear();
			nameValuePairsAction.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(context)));
			nameValuePairsAction.add(new BasicNameValuePair("deviceType", "Android"));
			nameValuePairsAction.add(new BasicNameValuePair("driverID", appPrefs.getDriverInfo().getId()));
			nameValuePairsAction.add(new BasicNameValuePair("vehicleID", db.getSelectedVehicleByDriverId(appPrefs.getDriverInfo().getId()).getId()));
			nameValuePairsAction.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
			nameValuePairsAction.add(new BasicNameValuePair("msgId", String.valueOf(msgId)));
			// Any non-empty response counts as success; the body is not inspected. The flag change
			// only hides the button on the next bind.
			final Message receiveTarget = msgHistoryList.get(receivePosition);
			new HTTPPostAsyncTask(context, nameValuePairsAction, Constants.API_BASE_URL, "receiveMsg", new JsonCallback() {
				@Override
				public void callbackJson(String result, int processID, int index) {
					if(result!=null && !result.equalsIgnoreCase("")) {
						receiveTarget.setShowReceivedBtn(false);
						notifyDataSetChanged();
					}
				}
				@Override
				public void jsonError(String msg, int processID) {
					jsonCallback.jsonError(msg, processID);
				}
			}, Constants.ID_API_POST_RECEIVE_MSG, true, false);
		}
	};
	
	//for message read
	public Runnable rReadMsg = new Runnable() {
		@Override
		public void run() {
			// Only this Runnable fills nameValuePairs; unlike the delete and receive requests, it
			// sends no vehicle id.
			nameValuePairs.clear();
			nameValuePairs.add(new BasicNameValuePair("deviceUDID", Utils.getDeviceUniqueId(context)));
			nameValuePairs.add(new BasicNameValuePair("deviceType", "Android"));
			nameValuePairs.add(new BasicNameValuePair("driverID", String.valueOf(appPrefs.getDriverInfo().getId())));
			nameValuePairs.add(new BasicNameValuePair("sessionID", String.valueOf(appPrefs.getDriverInfo().getSessionId())));
			nameValuePairs.add(new BasicNameValuePair("msgId", msgId));
			// The response goes to jsonCallback under ID_API_POST_READ_MSG, which callbackJson
			// above does not act on.
			new HTTPPostAsyncTask(context, nameValuePairs, Constants.API_BASE_URL, "readMsg", jsonCallback, Constants.ID_API_POST_READ_MSG, isShowLoading, false);
		}
	};

}
