package com.obsatix.cdgdriver;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import com.obsatix.cdgdriver.callbacks.JsonCallback;
import com.obsatix.cdgdriver.callbacks.PopupCallback;
import com.obsatix.cdgdriver.dialogs.DialogProgressBar;
import com.obsatix.cdgdriver.dialogs.DialogTwoButtons;
import com.obsatix.cdgdriver.fragments.AJJobProgressFragment;
import com.obsatix.cdgdriver.fragments.AJJobsFragment;
import com.obsatix.cdgdriver.fragments.HistoryFragment;
import com.obsatix.cdgdriver.fragments.JobListingFragment;
import com.obsatix.cdgdriver.fragments.JobProgress01Fragment;
import com.obsatix.cdgdriver.fragments.JobsFragment;
import com.obsatix.cdgdriver.fragments.MessageFragment;
import com.obsatix.cdgdriver.fragments.OutboxFragment;
import com.obsatix.cdgdriver.fragments.PaymentFragment;
import com.obsatix.cdgdriver.fragments.ProfileFragment;
import com.obsatix.cdgdriver.fragments.TNCFragment;
import com.obsatix.cdgdriver.fragments.VehicleSelectionFragment;
import com.obsatix.cdgdriver.fragments.VerifyOTPFragment;
import com.obsatix.cdgdriver.models.Booking;
import com.obsatix.cdgdriver.models.SideMenuItem;
import com.obsatix.cdgdriver.storages.AppPreferences;
import com.obsatix.cdgdriver.storages.DatabaseHandler;
import com.obsatix.cdgdriver.utils.Constants;
import com.obsatix.cdgdriver.utils.Utils;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.io.File;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener, PopupCallback, JsonCallback
{
    /**
     * These are static so that the static helpers can be called from other classes without an
     * instance. They must be assigned before any of those helpers run.
     */
    private static Context context;
    private ImageButton btnCloseLeftMenu;
    private TextView btnTNC;
    private Button btnFeedback;
    private static List<SideMenuItem> leftMenuItemList;

    public static FragmentManager fm;
    public static DrawerLayout mDrawerLayout;
    public static GridViewWithHeaderAndFooter mDrawerList;

    private static PopupCallback popupCallback;
    private static AppPreferences appPrefs;
    private static DatabaseHandler db;
    private static DialogTwoButtons dialogLogoutConfirmation;
    private static ActionBarDrawerToggle mDrawerToggle;
    private int exitNumber = 0;

    private static Handler handler;
    private Handler locationHandler;
    private Handler handlerLogout;

    private DialogProgressBar dpb;

    public static MenuItem checkableResting;

    public static int versionCode;
    public static String versionNumber;


    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            Booking mBooking;

            if (db == null)
            {
                db = new DatabaseHandler(MainActivity.this);
            }
            // The current booking decides the fourth side-menu flag. With no booking, or a status
            // of 1, 3, 6, 7 or 8, all four flags are true; any other status makes the last one
            // false.
            mBooking = db.getCurrentBookingByDriverId(appPrefs.getDriverInfo().getId());
            if (mBooking == null)
            {
                updateSideNav(true, true, true, true);
            }
            else
            {
                if (mBooking.getStatus() == 1 || mBooking.getStatus() == 7 || mBooking.getStatus() == 3 || mBooking.getStatus() == 6 || mBooking.getStatus() == 8)
                {
                    updateSideNav(true, true, true, true);
                }
                else
                {
                    updateSideNav(true, true, true, false);
                }
            }
            // The home button works as a back arrow only while Utils.isShowBackBtn is set and
            // there is something on the back stack.
            if (fm != null && fm.getBackStackEntryCount() > 0 && Utils.isShowBackBtn)
            {
                fm.popBackStack();
                return true;
            }
            // The drawer toggle consumes the press when it handles the drawer. Only a press it
            // declines goes on to the logout confirmation.
            if (mDrawerToggle.onOptionsItemSelected(item))
            {
                return true;
            }
            // Not handled by the drawer toggle: continue as a logout request
            logoutWithConfirmation();
        }
        else if (item.getItemId() == R.id.action_rest)
        {
            if (appPrefs == null)
                appPrefs = new AppPreferences(this);
            // The new flag is the inverse of the item's current checked state, and it is then read
            // back, so the menu item and the stored preference always agree.
            appPrefs.setIsResting(!item.isChecked());
            item.setChecked(appPrefs.getIsResting());

            if (appPrefs.getIsResting())
            {
                cancelLocationUpdate();
                // Removing pending rUpdateLocation posts keeps location updates from restarting
                // while resting.
                locationHandler.removeCallbacks(rUpdateLocation);
                checkableResting.setIcon(R.drawable.bg_tab_rest);
                if (Utils.isAppOnForeground(this))
                    if (fm != null && fm.findFragmentByTag(getString(R.string.side_nav_jobs)) != null && fm.findFragmentByTag(getString(R.string.side_nav_jobs)).isVisible())
                    {
                        // Detaching and attaching the same visible jobs fragment in one
                        // transaction rebuilds its view in place, so it redraws for the resting
                        // state without being replaced.
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.detach(fm.findFragmentByTag(getString(R.string.side_nav_jobs)));
                        ft.attach(fm.findFragmentByTag(getString(R.string.side_nav_jobs)));
                        ft.commit();
                    }

                updateDriverStatus();
            }
            else
            {
                Log.i("yxtb", "mainact rValidateExistingDrivers ");
                // Leaving rest does not resume location directly; it starts by validating existing
                // drivers.
                handler.post(rValidateExistingDrivers);
            }
        }
        else if (item.getItemId() == R.id.action_logout)
        {
            logoutWithConfirmation();
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
        return true;

    }

    /**
     * Position indexes leftMenuItemList, and disabled entries are ignored. Position 0 is not
     * reloaded while the jobs screen or job progress 01 is visible, so a screen in progress is not
     * replaced.
     */
    public static void selectItem(int position)
    {
        if (!leftMenuItemList.get(position).getIsEnabled())
        {
            return;
        }
        if (position == 0)
        {
            if (fm != null && ((fm.findFragmentByTag(context.getString(
                    R.string.side_nav_jobs)) != null && fm.findFragmentByTag(
                    context.getString(R.string.side_nav_jobs)).isVisible())
                    || (fm.findFragmentByTag(
                    context.getString(R.string.fragment_job_progress_01))
                    != null && fm.findFragmentByTag(
                    context.getString(R.string.fragment_job_progress_01))
                    .isVisible())))
            {
                // Jobs screen is already showing
            }
            else
            {
                switchFragment(leftMenuItemList.get(position).getLabel(), null, false);
            }
        }
        else
        {
            switchFragment(leftMenuItemList.get(position).getLabel(), null, false);
        }
    }

    private void logout()
    {
        handlerLogout.post(rLogout);
    }

    /**
     * The visibility check stops repeated requests from stacking dialogs. The static context and
     * popupCallback must already be set, because the dialog is built from them.
     */
    public static void logoutWithConfirmation()
    {
        if (dialogLogoutConfirmation == null
                || !dialogLogoutConfirmation.isShowing())
        {
            dialogLogoutConfirmation = new DialogTwoButtons(context, context
                    .getString(R.string.dialog_title_alert),
                    context.getString(
                            R.string.alert_message_logout_confirmation),
                    context.getString(R.string.btn_no),
                    context.getString(R.string.btn_yes),
                    Constants.POPUP_LOGOUT_CONFIRMATION, popupCallback);
            dialogLogoutConfirmation.show();
        }
    }

    /**
     * This only clears the login flag, the driver info and the local notifications, vehicles and
     * current booking. It neither finishes the activity nor navigates anywhere.
     */
    public static void invalidSessionLogout()
    {
        appPrefs.setIsLoggedIn(false);
        appPrefs.clearDriverInfo();
        db.deleteAllNotifications(appPrefs.getDriverInfo().getId());
        db.deleteAllVehicles();
        db.deleteAllCurrentBooking();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Syncing after onCreate has restored state makes the drawer indicator match whether the
        // drawer is open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * The tag doubles as the screen key. A new fragment is created only when no fragment with this
     * tag exists, so switching to a screen the manager already holds does nothing. A name that
     * matches no branch also does nothing. Names are compared ignoring case.
     */
    public static void switchFragment(String fragmentName, Bundle bundle,
                                      boolean isAddToBackStack)
    {
        if (fm == null)
        {
            return;
        }

        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = null;

        if (fm.findFragmentByTag(fragmentName) == null && fragmentName
                .equalsIgnoreCase(context.getString(R.string.side_nav_jobs))
                && (appPrefs.getIsResting()))
        {

        }

        if (fm.findFragmentByTag(fragmentName) == null && fragmentName
                .equalsIgnoreCase(context.getString(R.string.side_nav_jobs)))
        {
            // When the database holds an advance booking in progress for this driver, the jobs
            // entry opens AJJobProgressFragment instead. It is still tagged with the jobs label,
            // so later lookups by side_nav_jobs find it.
            Booking progressAdvanceBooking = db
                    .getProgressAdvanceBookingByDriverId(
                            appPrefs.getDriverInfo().getId());
            if (progressAdvanceBooking != null)
            {
                fragment = new AJJobProgressFragment();
            }
            else
            {
                fragment = new JobsFragment();
            }
        }
        else if (fm.findFragmentByTag(fragmentName) == null
                && fragmentName.equalsIgnoreCase(
                context.getString(R.string.fragment_job_progress_01)))
        {
            fragment = new JobProgress01Fragment();
        }
        else
        {

            if (fm.findFragmentByTag(fragmentName) == null && fragmentName
                    .equalsIgnoreCase(context.getString(R.string.fragment_full_map)))
            {


            }
            else
            {
                if (fm.findFragmentByTag(fragmentName) == null
                        && fragmentName
                        .equalsIgnoreCase(context.getString(R.string.side_nav_profile)))
                {
                    fragment = new ProfileFragment();

                }
                else if (fm.findFragmentByTag(fragmentName) == null && fragmentName
                        .equalsIgnoreCase(context.getString(R.string.side_nav_history)))
                {
                    fragment = new HistoryFragment();

                }
                else if (fm.findFragmentByTag(fragmentName) == null && fragmentName
                        .equalsIgnoreCase(context.getString(R.string.fragment_vehicle_selection)))
                {
                    fragment = new VehicleSelectionFragment();

                }
                else if (fm.findFragmentByTag(fragmentName) == null
                        && fragmentName
                        .equalsIgnoreCase(context.getString(R.string.side_nav_tnc)))
                {
                    fragment = new TNCFragment();

                }
                else if (fm.findFragmentByTag(fragmentName) == null
                        && fragmentName
                        .equalsIgnoreCase(context.getString(R.string.fragment_verify_otp)))
                {
                    fragment = new VerifyOTPFragment();

                }

                else if (fm.findFragmentByTag(fragmentName) == null
                        && fragmentName
                        .equalsIgnoreCase("订单"))
                {
                    fragment = new JobListingFragment();

                }
                else if (fm.findFragmentByTag(fragmentName) == null
                        && fragmentName
                        .equalsIgnoreCase("预约订单进展"))
                {
                    fragment = new AJJobProgressFragment();

                }
                else if (fm.findFragmentByTag(fragmentName) == null
                        && fragmentName
                        .equalsIgnoreCase("信息"))
                {
                    fragment = new MessageFragment();

                }
                else if (fm.findFragmentByTag(fragmentName) == null
                        && fragmentName
                        .equalsIgnoreCase("发件箱"))
                {
                    fragment = new OutboxFragment();

                }
                else if (fm.findFragmentByTag(fragmentName) == null
                        && fragmentName
                        .equalsIgnoreCase("收款"))
                {
                    fragment = new PaymentFragment();

                }
                else if (fm.findFragmentByTag(fragmentName) == null
                        && fragmentName
                        .equalsIgnoreCase("预约订单"))
                {
                    fragment = new AJJobsFragment();

                }


            }

        }

        if (fragment != null && ft != null)
        {
            // Every switch hides the logout and rest actions first. The incoming screen decides
            // whether to show them again.
            Constants.isShowActionLogout = false;
            Constants.isShowActionRest = false;
            fragment.setRetainInstance(false);
            fragment.setArguments(bundle);
            // Fragments are replaced using fragmentName as their tag, and the findFragmentByTag
            // checks throughout this class depend on that.
            ft.replace(R.id.content_frame, fragment, fragmentName);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            if (isAddToBackStack)
            {
                ft.addToBackStack(null);
            }
            // Allowing state loss lets a switch run after onSaveInstanceState without throwing
            // IllegalStateException, but such a transaction can be dropped if the activity is
            // later restored.
            ft.commitAllowingStateLoss();

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key is handled in a fixed priority order: close the drawer; stay put on the job
        // screens while logged in; pop the back stack; return to jobs; then require a second press
        // to leave.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (mDrawerLayout.isDrawerOpen(mDrawerList))
            {
                toggleDrawer(false);
            }
            else if (fm != null && fm.findFragmentByTag(getString(
                    R.string.fragment_job_progress_01)) != null
                    && fm.findFragmentByTag(getString(
                    R.string.fragment_job_progress_01)).isVisible())
            {
                // While logged in, back on a job screen is swallowed and the screen stays put.
                if (!appPrefs.getIsLoggedIn())
                {
                    logout();
                }
            }
            else if (fm != null && fm.findFragmentByTag(getString(
                    R.string.side_nav_jobs)) != null && fm
                    .findFragmentByTag(getString(R.string.side_nav_jobs))
                    .isVisible())
            {
                if (!appPrefs.getIsLoggedIn())
                {
                    logout();
                }
            }
            else if (fm != null && fm.getBackStackEntryCount() > 0)
            {
                fm.popBackStack();
            }
            else if (fm != null && fm.findFragmentByTag(getString(
                    R.string.side_nav_jobs)) == null)
            {
                selectItem(0);
            }
            else if (appPrefs.getIsLoggedIn())
            {
                // The first press shows a hint, and a later press sends the task to the background
                // without finishing it, then resets the counter. The counter is not time-limited,
                // so any later back press here counts as the second.
                if (exitNumber > 0)
                {
                    moveTaskToBack(true);
                    exitNumber = 0;
                }
                else
                {
                    Toast.makeText(MainActivity.this, getString(
                                    R.string.alert_message_press_again_to_exit),
                            Toast.LENGTH_SHORT).show();
                    exitNumber++;
                }
            }
            else
            {
                logout();
            }
        }
        return false;
    }

    @Override
    public void onClick(View v)
    {
        if (v == btnCloseLeftMenu)
        {
            toggleDrawer(false);
        }
        else if (v == btnTNC)
        {
            toggleDrawer(false);
            switchFragment(getString(R.string.side_nav_tnc), new Bundle(), true);
        }
        else if (v == btnFeedback)
        {
            // The feedback report is built on a new thread because it reads the activity log and
            // writes a file. The progress dialog is shown and dismissed through handler posts.
            Runnable r = new Runnable()
            {
                @Override
                public void run()
                {
                    handler.post(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            if (dpb == null || !dpb.isShowing())
                            {
                                dpb = new DialogProgressBar(
                                        MainActivity.this
                                );
                                dpb.show();
                            }
                        }
                    });

                    Utils.checkExternalMedia();
                    String text =
                            "App version: " + versionNumber + "(" + versionCode
                                    + ")";
                    text += "\nAndroid OS version: " + android.os.Build.VERSION.RELEASE;
                    text += "\nDevice model: " + Utils.getDeviceName();

                    text += "\n\n" + db
                            .getActivityLog(7);

                    File file = Utils.writeToSDFile("ITXB.log", text);

                    Intent emailIntent = new Intent(
                            android.content.Intent.ACTION_SEND);
                    emailIntent.setType("text/html");
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                            new String[]{appPrefs.getSetting().getFeedbackEmail()}
                    );
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                            "Feedback From Android CDG Driver App"
                    );
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                            getString(R.string.text_email_template_01) + "\n"
                                    + getString(
                                    R.string.text_email_template_02) + " "
                                    + appPrefs.getDriverInfo().getName() + "\n"
                                    + getString(
                                    R.string.text_email_template_03) + " "
                                    + appPrefs.getDriverInfo().getNRIC() + "\n"
                                    + getString(
                                    R.string.text_email_template_04) + " "
                                    + appPrefs.getDriverInfo().getMobile()
                                    + "\n"
                                    + getString(R.string.text_email_template_05)
                    );
                    Uri uri = Uri.fromFile(file);
                    emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

                    // Prefer the Gmail client when it is installed
                    final PackageManager pm = getPackageManager();
                    final List<ResolveInfo> matches = pm
                            .queryIntentActivities(emailIntent, 0);
                    ResolveInfo best = null;
                    // If several clients match, the last one in the list wins. A match is a
                    // package ending in ".gm" or a class name containing "gmail".
                    for (final ResolveInfo info : matches)
                    {
                        if (info.activityInfo.packageName.endsWith(".gm")
                                || info.activityInfo.name.toLowerCase()
                                .contains("gmail"))
                        {
                            best = info;
                        }
                    }
                    // With no preferred client, the intent is left implicit and the system
                    // resolves it.
                    if (best != null)
                    {
                        emailIntent.setClassName(best.activityInfo.packageName,
                                best.activityInfo.name
                        );
                    }

                    startActivity(emailIntent);

                    // The dismiss is posted only after startActivity, so the progress dialog
                    // covers the whole log and file preparation.
                    handler.post(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            if (dpb != null && dpb.isShowing())
                            {
                                dpb.dismiss();
                            }
                        }
                    });

                }
            };
            Thread t = new Thread(r);
            t.start();
        }
    }

    /**
     * This dispatches on processID, and index identifies the dialog button pressed. Process IDs
     * not listed here are ignored.
     */
    @Override
    public void callBackPopup(Object data, int processID, int index)
    {
        if (processID == Constants.POPUP_SESSION_INVALID)
        {
            finish();
        }
        else if (processID == Constants.POPUP_FORCE_LOGOUT)
        {
            finish();
        }
        else if (processID == Constants.POPUP_APP_FORCE_UPDATE)
        {
            if (Constants.DEBUG_MODE)
                Log.d("CDGDriver-TAG",
                        "getPackageName(): " + getPackageName());
            // A forced update opens the store listing for this package and then always logs out;
            // there is no way to decline.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + getPackageName())));
            logout();
        }
        else if (processID == Constants.POPUP_APP_OPTIONAL_UPDATE)
        {
            // An optional update acts only on the right button; any other button simply closes the
            // prompt.
            if (index == Constants.DIALOG_BUTTON_RIGHT)
            {
                if (Constants.DEBUG_MODE)
                    Log.d("CDGDriver-TAG",
                            "getPackageName(): " + getPackageName());
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=" + getPackageName())));
                logout();
            }
        }
        else if (processID == Constants.POPUP_ACTION_CHANGE_PASSWORD)
        {
            if (index == Constants.DIALOG_BUTTON_RIGHT)
            {
                String[] passwords = (String[]) data;
                if (passwords != null && passwords.length == 5)
                {
                }
            }
        }
        else if (processID == Constants.POPUP_SWITCH_ON_GPS)
        {
            if (index == Constants.DIALOG_BUTTON_OK)
            {
                startActivity(new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        }
        else if (processID == Constants.POPUP_JOB_CANCELLED)
        {

        }
        else if (processID == Constants.POPUP_LOGOUT_CONFIRMATION)
        {
            Log.i("yxtb", "POPUP_LOGOUT_CONFIRMATION");
            // The confirmation dialog is built with "No" as its left button, so any other index is
            // treated as confirming logout and exit.
            if ((index == Constants.DIALOG_BUTTON_LEFT))
            {
                Log.i("yxtb", "POPUP_LOGOUT_CONFIRMATION DIALOG_BUTTON_LEFT");
                if (dialogLogoutConfirmation != null
                        && dialogLogoutConfirmation.isShowing())
                {
                    dialogLogoutConfirmation.dismiss();
                }
            }
            else
            {
                Log.i("yxtb",
                        "POPUP_LOGOUT_CONFIRMATION DIALOG_BUTTON_LEFT else");
                handlerLogout.post(rLogoutExitApp);
            }
        }
        else if (processID == Constants.POPUP_API_CALL_SUCCEED)
        {

        }
        else if (processID == Constants.POPUP_API_CALL_FAILED)
        {

        }
        else if (processID == Constants.POPUP_EXISTING_DRIVERS)
        {

            if (index == Constants.DIALOG_BUTTON_RIGHT)
            {
                handler.post(rLogoutOtherDrivers);
            }

        }
        else if (processID == Constants.POPUP_EXISTING_DRIVERS_MENU)
        {

            if (index == Constants.DIALOG_BUTTON_RIGHT)
            {
                handler.post(rLogoutOtherDriversMenu);
            }

        }

    }

    /**
     * This opens the message screen through its literal tag, with an empty bundle and without
     * adding a back stack entry.
     */
    public static void clickMsgNotification()
    {
        Bundle bundle = new Bundle();
        switchFragment("信息", bundle, false);
    }
}
