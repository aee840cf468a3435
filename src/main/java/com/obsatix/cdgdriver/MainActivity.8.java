package com.obsatix.cdgdriver;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.obsatix.cdgdriver.adapters.SideMenuArrayAdapter;
import com.obsatix.cdgdriver.callbacks.JsonCallback;
import com.obsatix.cdgdriver.callbacks.PopupCallback;
import com.obsatix.cdgdriver.dialogs.DialogOK;
import com.obsatix.cdgdriver.fragments.JobsFragment;
import com.obsatix.cdgdriver.models.SideMenuItem;
import com.obsatix.cdgdriver.storages.AppPreferences;
import com.obsatix.cdgdriver.storages.DatabaseHandler;
import com.obsatix.cdgdriver.utils.Constants;
import com.obsatix.cdgdriver.utils.Utils;

import in.srain.cube.views.GridViewWithHeaderAndFooter;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity
    implements View.OnClickListener, PopupCallback, JsonCallback {

  /**
   * Reads the position straight into leftMenuItemList, so the list order built in updateSideNav
   * decides what each drawer cell does.
   */
  private class DrawerItemClickListener
      implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view,
        final int position, final long id) {

      if (Constants.DEBUG_MODE) {
        Log.d("CDGDriver-TAG", "leftMenuItemList.size(): " + leftMenuItemList.size());
        Log.d("CDGDriver-TAG", "position: " + position);
        Log.d("CDGDriver-TAG",
            "leftMenuItemList.get(" + position + ").getLabel(): "
                + leftMenuItemList.get(position).getLabel());
      }
      // Disabled items swallow the click entirely; the logout item asks for confirmation and is
      // never selected or checked.
      if (leftMenuItemList.get(position).getIsEnabled()) {
        // type 0 is the logout item
        if (leftMenuItemList.get(position).getType() == 0) {
          logoutWithConfirmation();
        } else {
          selectItem(position);
          mDrawerList.setItemChecked(position, true);

          // Posted so the drawer closes after this click has been handled and the checked state is
          // set, rather than during the same dispatch.
          new Handler().post(new Runnable() {

            @Override
            public void run() {
              mDrawerLayout.closeDrawer(mDrawerList);

            }
          });
        }
      }
    }
  }

  public static FragmentManager fm;
  public static DrawerLayout mDrawerLayout;
  private static ActionBarDrawerToggle mDrawerToggle;

  public static GridViewWithHeaderAndFooter mDrawerList;
  private static List<SideMenuItem> leftMenuItemList;

  private static Context context;


  private static PopupCallback popupCallback;

  public static int versionCode;
  public static String versionNumber;

  private static LinearLayout leftMenuHeader;
  private static RelativeLayout leftMenuFooter;
  private ImageButton btnCloseLeftMenu;
  private TextView tvVersion;
  private Button btnFeedback;
  private TextView btnTNC;



  private static AppPreferences appPrefs;
  private static DatabaseHandler db;
  private static DialogOK dialogError;

  public static SideMenuArrayAdapter drawerAdapter;
  private static Handler handler;
  private static Handler handlerSystemReject;
  private static Animation spinClockWise;


  class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
    }

  }

  @Override
  public void jsonError(final String msg, final int processID) {
    // Failed location updates stay silent; every other API failure raises an error dialog.
    if (processID != Constants.ID_API_POST_UPDATE_LOCATION) {

      if (Constants.DEBUG_MODE) {
        Log.i("CDGDriver-TAG", "jsonError: " + msg);
      }
      // At most one error dialog at a time; errors that arrive while one is showing are dropped,
      // not queued.
      if (dialogError == null || !dialogError.isShowing()) {
        dialogError = new DialogOK(this,
            getString(R.string.dialog_title_error), msg,
            getString(R.string.btn_ok), Constants.POPUP_API_CALL_FAILED,
            popupCallback);
        dialogError.show();
      }
    }

  }

  /**
   * Static, so context and drawerAdapter must already be set by setupSideNav. The list is refilled
   * in place because the adapter was built around this same instance, and notifyDataSetChanged
   * only redraws that list.
   */
  public static void updateSideNav(final boolean isJobsEnabled,
      final boolean isHistoryEnabled, final boolean isProfileEnabled,
      final boolean isLogoutEnabled) {
    if (leftMenuItemList == null) {
      leftMenuItemList = new ArrayList<SideMenuItem>();
    } else {
      leftMenuItemList.clear();
    }
    leftMenuItemList.add(new SideMenuItem(0,
        context.getString(R.string.side_nav_jobs), R.drawable.ic_menu_jobs,
        1, isJobsEnabled));
    leftMenuItemList.add(new SideMenuItem(1,
        context.getString(R.string.side_nav_history),
        R.drawable.ic_menu_history, 1, isHistoryEnabled));
    leftMenuItemList.add(new SideMenuItem(2,
        context.getString(R.string.side_nav_profile),
        R.drawable.ic_menu_profile, 1, isProfileEnabled));
    // These two entries use hard-coded labels instead of string resources, and they are always
    // enabled whatever the flags say.
    leftMenuItemList
        .add(new SideMenuItem(3, "信息",
            R.drawable.ic_menu_msg, 1, true));
    leftMenuItemList
        .add(new SideMenuItem(4, "订单",
            R.drawable.ic_menu_aj, 1, true));
    // Type 0 marks the logout entry, which the click listener handles separately.
    leftMenuItemList.add(new SideMenuItem(5,
        context.getString(R.string.side_nav_logout),
        R.drawable.ic_menu_logout, 0, isLogoutEnabled));

    drawerAdapter.notifyDataSetChanged();
  }

  public void setupSideNav() {

    mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    mDrawerList = (GridViewWithHeaderAndFooter) findViewById(R.id.left_drawer);
    leftMenuItemList = new ArrayList<SideMenuItem>();
    drawerAdapter = new SideMenuArrayAdapter(context, leftMenuItemList);

    // setupSideNav can run again while the static header and footer from an earlier call are still
    // attached; removing them first keeps the grid from showing them twice.
    if (mDrawerList.getHeaderViewCount() > 0 && leftMenuHeader != null) {
      mDrawerList.removeHeaderView(leftMenuHeader);
    }

    if (mDrawerList.getFooterViewCount() > 0 && leftMenuFooter != null) {
      mDrawerList.removeFooterView(leftMenuFooter);
    }

    // Add Header
    final LayoutInflater inflator = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    leftMenuHeader = (LinearLayout) inflator
        .inflate(R.layout.row_left_menu_header, null);
    btnCloseLeftMenu = (ImageButton) leftMenuHeader
        .findViewById(R.id.btn_close_left_menu);
    btnCloseLeftMenu.setOnClickListener(this);
    btnTNC = (TextView) leftMenuHeader.findViewById(R.id.btn_tnc);
    btnTNC.setTypeface(Utils.getFontDINProRegular(context));
    btnTNC.setOnClickListener(this);
    btnTNC.setVisibility(View.GONE);
    // Passing false keeps the header from being selectable as a list item.
    mDrawerList.addHeaderView(leftMenuHeader, null, false);

    // Add Footer
    leftMenuFooter = (RelativeLayout) inflator
        .inflate(R.layout.row_left_menu_footer, null);
    btnFeedback = (Button) leftMenuFooter.findViewById(R.id.btn_feedback);
    btnFeedback.setTypeface(Utils.getFontDINProRegular(context));
    btnFeedback.setOnClickListener(this);
    tvVersion = (TextView) leftMenuFooter.findViewById(R.id.tv_version);
    tvVersion.setTypeface(Utils.getFontDINProRegular(context));
    if (Constants.IS_PRODUCTION) {
      tvVersion.setText(getString(R.string.label_version) + " "
          + versionNumber + " (" + versionCode + ")");
    } else {
      tvVersion.setText(getString(R.string.label_version_uat) + " "
          + versionNumber + " (" + versionCode + ")");
    }
    mDrawerList.addFooterView(leftMenuFooter, null, false);

    // Set the adapter for the list view
    mDrawerList.setAdapter(drawerAdapter);
    // Set the list's click listener
    mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
    mDrawerList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      @Override
      public void onItemSelected(final AdapterView<?> parent,
          final View view, final int position, final long id) {
        selectItem(position);

      }

      @Override
      public void onNothingSelected(final AdapterView<?> parent) {

      }
    });
    spinClockWise = AnimationUtils.loadAnimation(this, R.anim.spin_clockwise);
    // The close button spins once per drawer state change, not continuously.
    spinClockWise.setRepeatCount(0);

    // ActionBarDrawerToggle ties together the proper interactions
    // between the sliding drawer and the action bar app icon
    mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
    mDrawerLayout, /* DrawerLayout object */
    R.drawable.ic_menu_white, /* nav drawer image to replace 'Up' caret */
    R.string.side_nav_drawer_open, /* "open drawer" description for accessibility */
    R.string.side_nav_drawer_close /* "close drawer" description for accessibility */
    ) {
      @Override
      public void onDrawerClosed(final View view) {
        getActionBar().show();
        invalidateOptionsMenu(); // creates call to
                                 // onPrepareOptionsMenu()
      }

      @Override
      public void onDrawerOpened(final View drawerView) {
        getActionBar().hide();
        invalidateOptionsMenu(); // creates call to
                                 // onPrepareOptionsMenu()
      }

      @Override
      public void onDrawerStateChanged(final int newState) {
        // Any non-idle state (dragging or settling) hides the action bar. Once idle, it comes back
        // only if the drawer ended up closed, so a drawer left open keeps it hidden.
        if (newState != 0) {
          btnCloseLeftMenu.startAnimation(spinClockWise);
          getActionBar().hide();
        } else {

          if (!mDrawerLayout.isDrawerOpen(mDrawerList)) {
            getActionBar().show();
          }
        }
      }
    };

    // Set the drawer toggle as the DrawerListener
    mDrawerLayout.setDrawerListener(mDrawerToggle);
  }

  /**
   * Pops the back stack synchronously until the tagged fragment is visible or the stack is empty.
   * If no fragment has that tag, it clears the whole stack and opens the jobs screen. Does nothing
   * while fm is null.
   */
  public static void backToScreen(final String screenName) {
    if (fm != null) {
      if (fm.findFragmentByTag(screenName) != null) {
        while (fm.getBackStackEntryCount() > 0
            && !fm.findFragmentByTag(screenName).isVisible()) {
          if (Constants.DEBUG_MODE) {
            Log.d("CDGDriver-TAG", "fm.findFragmentByTag(" + screenName + "): "
                + fm.findFragmentByTag(screenName).getTag());
            Log.d("CDGDriver-TAG",
                "fm.getBackStackEntryCount(): " + fm.getBackStackEntryCount());
          }
          fm.popBackStackImmediate();
        }
      } else {
        while (fm.getBackStackEntryCount() > 0) {
          fm.popBackStackImmediate();
        }
        switchFragment(context.getString(R.string.side_nav_jobs),
            new Bundle(), false);

      }
    }
  }

  /**
   * Same as backToScreen, but the fallback opens the fragment tagged with this fixed label instead
   * of the jobs screen.
   */
  public static void backToScreenAJ(final String screenName) {
    if (fm != null) {
      if (fm.findFragmentByTag(screenName) != null) {
        while (fm.getBackStackEntryCount() > 0
            && !fm.findFragmentByTag(screenName).isVisible()) {
          if (Constants.DEBUG_MODE) {
            Log.d("CDGDriver-TAG", "fm.findFragmentByTag(" + screenName + "): "
                + fm.findFragmentByTag(screenName).getTag());
            Log.d("CDGDriver-TAG",
                "fm.getBackStackEntryCount(): " + fm.getBackStackEntryCount());
          }
          fm.popBackStackImmediate();
        }
      } else {
        while (fm.getBackStackEntryCount() > 0) {
          fm.popBackStackImmediate();
        }
        switchFragment("预约订单", new Bundle(), false);

      }
    }
  }

  /**
   * Removing before posting leaves at most one pending toggle, so rapid calls do not stack.
   */
  public static void updateDriverStatus() {
    // toggle driver status
    handler.removeCallbacks(rToggleStatus);
    handler.post(rToggleStatus);
    // A resting driver who still has a current booking rejects it through the jobs screen's reject
    // button, but only while that screen is visible.
    if (appPrefs.getIsResting()) {
      if (db.getCurrentBookingByDriverId(appPrefs.getDriverInfo()
          .getId()) != null) {
        if (fm != null) {
          if (fm.findFragmentByTag(
              context.getString(R.string.side_nav_jobs)) != null) {
            if (fm.findFragmentByTag(context.getString(R.string.side_nav_jobs))
                .isVisible()) {
              JobsFragment.btnRejectJob.callOnClick();
            }
          }
        }
      }
    }

  }

  /**
   * Same remove-then-post pattern, so repeated calls queue only one system reject.
   */
  public static void systemRejectBooking() {
    handlerSystemReject.removeCallbacks(rSystemReject);
    handlerSystemReject.post(rSystemReject);

  }
}
