/*
 * Builds the entry lists for two menus from stored preferences. getInfoNavigation walks a fixed
 * default list of INFO_NAV constants. For each one it reads an enabled flag, a title and a sort
 * key through PreferencesWrapper and writes the title and key onto the constant. It then keeps the
 * enabled constants and sorts them by key. getProfileNavigation filters the three PROFILE_NAV
 * constants by boolean preferences. Enum constants are singletons, so the titles, sort keys and
 * fragments stored on them are shared by every caller and persist between calls.
 */
package com.mellavo.manilafame.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.awardee.AwardeeActivity;
import com.mellavo.manilafame.company.CompaniesActivity;
import com.mellavo.manilafame.company.DesignTeamActivity;
import com.mellavo.manilafame.data.model.User;
import com.mellavo.manilafame.engagement.EngagementActivity;
import com.mellavo.manilafame.expert.BuyersActivity;
import com.mellavo.manilafame.expert.ExpertActivity;
import com.mellavo.manilafame.home.MainActivity;
import com.mellavo.manilafame.info.AboutEventActivity;
import com.mellavo.manilafame.info.AboutGanAppActivity;
import com.mellavo.manilafame.info.AboutMellavoActivity;
import com.mellavo.manilafame.info.InfoScheduleActivity;
import com.mellavo.manilafame.material.MaterialFragment;
import com.mellavo.manilafame.profile.MySchedFragment;
import com.mellavo.manilafame.profile.QrProfileFragment2;
import com.mellavo.manilafame.questions.QuestionsAgendaActivity;
import com.mellavo.manilafame.survey.SurveyActivity;
import com.mellavo.manilafame.ui.WebActivity;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NavigationUtils {

    /**
     * Candidate profile entries in the order they appear when all are enabled;
     * getProfileNavigation keeps this order in its result.
     */
    private static final PROFILE_NAV[] DEFAULT_PROFILE_NAVIGATION = {PROFILE_NAV.QR_PROFILE, PROFILE_NAV.MY_SCHEDULE, PROFILE_NAV.MATERIALS};
    /**
     * Every INFO_NAV constant appears exactly once here. This order is the tie-break for the sort
     * in getInfoNavigation: Collections.sort is stable, so entries with equal sort keys keep the
     * order listed below.
     */
    private static final INFO_NAV[] DEFAULT_INFO_NAVIGATION = {
            INFO_NAV.QUESTIONS
            , INFO_NAV.SCHEDULE

            , INFO_NAV.EXPERT
            , INFO_NAV.PARTNERS
            , INFO_NAV.DESIGN_TEAM
            , INFO_NAV.EXHBITORS
            , INFO_NAV.AWARDEES

            , INFO_NAV.ABOUT_EVENT
            , INFO_NAV.ABOUT_GANAPP
            , INFO_NAV.ABOUT_MELLAVO
            , INFO_NAV.FEEDBACK
            , INFO_NAV.POLICY
            , INFO_NAV.TERMS

            , INFO_NAV.SURVEY
            , INFO_NAV.SALES
            , INFO_NAV.TAG_BOARD
            , INFO_NAV.ENGAGEMENT

    };

    // Preference keys for enabling profile navigation items
    public static final String TAG_PROFILE_QR         = "enable_profile_qr";
    public static final String TAG_PROFILE_MYSCHED    = "enable_profile_mysched";
    public static final String TAG_PROFILE_MATERIALS  = "enable_profile_materials";
    public static final String TAG_PROFILE_LOGOUT     = "enable_profile_logout";

    // Preference keys for enabling info navigation items
    public static final String TAG_STATUS_EXHIBITORS = "enable_info_exhibitors";
    public static final String TAG_STATUS_PARTNERS = "enable_info_partners";
    public static final String TAG_STATUS_AWARDEES = "enable_info_awardees";
    public static final String TAG_STATUS_SCHEDULE = "enable_info_schedule";
    public static final String TAG_STATUS_EXPERTS = "enable_info_experts";
    public static final String TAG_STATUS_DESIGN_TEAM = "enable_info_design_team";
    public static final String TAG_STATUS_EVENT_FEEDBACK = "enable_info_event_feedback";
    public static final String TAG_STATUS_QUESTIONS = "enable_info_questions";
    public static final String TAG_STATUS_ABOUT_GANAPP = "enable_info_about_ganapp";
    public static final String TAG_STATUS_ABOUT_MELLAVO = "enable_info_about_mellavo";
    public static final String TAG_STATUS_ABOUT_EVENT = "enable_info_about_event";
    public static final String TAG_STATUS_SURVEY = "enable_info_survey";
    public static final String TAG_STATUS_POLICY = "enable_info_privacy_policy";
    public static final String TAG_STATUS_TOS = "enable_info_terms_of_use";
    public static final String TAG_STATUS_SALES = "enable_info_sales";
    public static final String TAG_STATUS_TAGBOARD = "enable_info_tagboard";
    public static final String TAG_STATUS_ENGAGEMENT   = "enable_info_engagement";

    // Preference keys for info navigation item titles
    public static final String TAG_TITLE_EXHIBITORS = "info_exhibitors_title";
    public static final String TAG_TITLE_PARTNERS = "info_partners_title";
    public static final String TAG_TITLE_EXPERTS = "info_experts_title";
    public static final String TAG_TITLE_ABOUT_EVENT = "info_about_event_title";
    public static final String TAG_TITLE_ABOUT_GANAPP = "info_about_ganapp_title";
    public static final String TAG_TITLE_ABOUT_MELLAVO = "info_about_mellavo_title";
    public static final String TAG_TITLE_PRIVACY = "info_privacy_title";
    public static final String TAG_TITLE_TERMS = "info_terms_title";
    public static final String TAG_TITLE_SURVEY = "info_survey_title";
    public static final String TAG_TITLE_SCHEDULE = "info_schedule_title";
    public static final String TAG_TITLE_QUESTIONS = "info_questions_title";
    public static final String TAG_TITLE_FEEDBACK = "info_event_feedback_title";
    public static final String TAG_TITLE_SALES = "info_schedule_sales";
    public static final String TAG_TITLE_TAGBOARD = "info_schedule_tagboard";
    public static final String TAG_TITLE_DESIGN_TEAM = "info_design_team_title";
    public static final String TAG_TITLE_AWARDEES = "info_awardess_title";
    public static final String TAG_TITLE_ENGAGEMENT   = "info_engagement_title";


    // Preference keys for info navigation item ordering
    public static final String TAG_BILLING_EXHIBITORS = "info_billing_exhibitors";
    public static final String TAG_BILLING_PARTNERS = "info_billing_partners";
    public static final String TAG_BILLING_EXPERTS = "info_billing_experts";
    public static final String TAG_BILLING_ABOUT_EVENT = "info_billing_about_event";
    public static final String TAG_BILLING_ABOUT_GANAPP = "info_billing_about_ganapp";
    public static final String TAG_BILLING_ABOUT_MELLAVO = "info_billing_about_mellavo";
    public static final String TAG_BILLING_POLICY = "info_billing_privacy_policy";
    public static final String TAG_BILLING_SURVEY = "info_billing_survey";
    public static final String TAG_BILLING_TOS = "info_billing_terms_of_use";
    public static final String TAG_BILLING_SCHEDULE = "info_billing_schedule";
    public static final String TAG_BILLING_QUESTIONS = "info_billing_questions";
    public static final String TAG_BILLING_EVENT_FEEDBACK = "info_billing_event_feedback";
    public static final String TAG_BILLING_SALES = "info_billing_sales";
    public static final String TAG_BILLING_TAGBOARD = "info_billing_tagboard";
    public static final String TAG_BILLING_DESIGN_TEAM = "info_billing_design_team";
    public static final String TAG_BILLING_AWARDEES = "info_billing_awardees";
    public static final String TAG_BILLING_ENGAGEMENT   = "info_billing_engagement";

    public static final String TAG_SNS_LOGIN = "enable_login_via_sns";

    /**
     * Returns the enabled info entries sorted by ascending sort key. The activity must be a
     * MainActivity because it is cast to reach the user Realm; any other Activity makes the cast
     * throw ClassCastException. Each element is the shared enum constant itself, so the next call
     * overwrites its title and billing for every holder.
     */
    public static List<INFO_NAV> getInfoNavigation(Activity activity) {
        List<INFO_NAV> infoNavigation = new ArrayList<>();
        boolean includeItem;
        // Both locals are assigned on every switch branch, including default, so they always hold
        // a value when checked after the switch.
        long billingIndex;
        for (INFO_NAV item : DEFAULT_INFO_NAVIGATION) {

            //attempt to get userRole
            User curUser = null;
            // The Realm may be null, in which case curUser stays null; only the SALES case reads
            // curUser, so no other entry depends on it.
            Realm userRealm = ((MainActivity)activity).getUserRealm();
            if (userRealm != null){
                // Takes the first stored User; Realm's findFirst yields null when none is stored,
                // which again leaves SALES hidden.
                curUser = userRealm.where(User.class).findFirst();
            }

            // Each case reads three preferences for its entry: the sort key, the enabled flag, and
            // a title from getInfoLabel, which is given the title key and the text of a localized
            // string resource.
            switch (item) {
                case EXPERT:
                    billingIndex = PreferencesWrapper.getInfoBilling(activity, TAG_BILLING_EXPERTS);
                    includeItem = PreferencesWrapper.getInfoStatus(activity, TAG_STATUS_EXPERTS);
                    item.setTitle(PreferencesWrapper.getInfoLabel(activity, TAG_TITLE_EXPERTS, activity.getString(R.string.navigation_speaker)));
                    break;
                case PARTNERS:
                    billingIndex = PreferencesWrapper.getInfoBilling(activity, TAG_BILLING_PARTNERS);
                    includeItem = PreferencesWrapper.getInfoStatus(activity, TAG_STATUS_PARTNERS);
                    item.setTitle(PreferencesWrapper.getInfoLabel(activity, TAG_TITLE_PARTNERS, activity.getString(R.string.navigation_partner)));
                    break;
                case DESIGN_TEAM:
                    billingIndex = PreferencesWrapper.getInfoBilling(activity, TAG_BILLING_DESIGN_TEAM);
                    includeItem = PreferencesWrapper.getInfoStatus(activity, TAG_STATUS_DESIGN_TEAM);
                    item.setTitle(PreferencesWrapper.getInfoLabel(activity, TAG_TITLE_DESIGN_TEAM, activity.getString(R.string.navigation_design_team)));
                    break;
                case EXHBITORS:
                    billingIndex = PreferencesWrapper.getInfoBilling(activity, TAG_BILLING_EXHIBITORS);
                    includeItem = PreferencesWrapper.getInfoStatus(activity, TAG_STATUS_EXHIBITORS);
                    item.setTitle(PreferencesWrapper.getInfoLabel(activity, TAG_TITLE_EXHIBITORS, activity.getString(R.string.navigation_exhibitor)));
                    // This log line runs only while the exhibitors entry is processed and has no
                    // effect on the result.
                    DebugLog.w(activity, "getInfoNavigation userRealm:" + ((userRealm!= null)? userRealm.toString(): "NULL") + "***");
                    break;
                case AWARDEES:
                    billingIndex = PreferencesWrapper.getInfoBilling(activity, TAG_BILLING_AWARDEES);
                    includeItem = PreferencesWrapper.getInfoStatus(activity, TAG_STATUS_AWARDEES);
                    item.setTitle(PreferencesWrapper.getInfoLabel(activity, TAG_TITLE_AWARDEES, activity.getString(R.string.navigation_awardee)));
                    break;
                case ABOUT_EVENT:
                    billingIndex = PreferencesWrapper.getInfoBilling(activity, TAG_BILLING_ABOUT_EVENT);
                    includeItem = PreferencesWrapper.getInfoStatus(activity, TAG_STATUS_ABOUT_EVENT);
                    item.setTitle(PreferencesWrapper.getInfoLabel(activity, TAG_TITLE_ABOUT_EVENT, activity.getString(R.string.navigation_about_event)));
                    break;
                case ABOUT_GANAPP:
                    billingIndex = PreferencesWrapper.getInfoBilling(activity, TAG_BILLING_ABOUT_GANAPP);
                    includeItem = PreferencesWrapper.getInfoStatus(activity, TAG_STATUS_ABOUT_GANAPP);
                    item.setTitle(PreferencesWrapper.getInfoLabel(activity, TAG_TITLE_ABOUT_GANAPP, activity.getString(R.string.navigation_about_ganapp)));
                    break;
                case ABOUT_MELLAVO:
                    billingIndex = PreferencesWrapper.getInfoBilling(activity, TAG_BILLING_ABOUT_MELLAVO);
                    includeItem = PreferencesWrapper.getInfoStatus(activity, TAG_STATUS_ABOUT_MELLAVO);
                    item.setTitle(PreferencesWrapper.getInfoLabel(activity, TAG_TITLE_ABOUT_MELLAVO, activity.getString(R.string.navigation_about_mellavo)));
                    break;
                case FEEDBACK:
                    billingIndex = PreferencesWrapper.getInfoBilling(activity, TAG_BILLING_EVENT_FEEDBACK);
                    includeItem = PreferencesWrapper.getInfoStatus(activity, TAG_STATUS_EVENT_FEEDBACK);
                    item.setTitle(PreferencesWrapper.getInfoLabel(activity, TAG_TITLE_FEEDBACK, activity.getString(R.string.navigation_event_feedback)));
                    break;
                case POLICY:
                    billingIndex = PreferencesWrapper.getInfoBilling(activity, TAG_BILLING_POLICY);
                    includeItem = PreferencesWrapper.getInfoStatus(activity, TAG_STATUS_POLICY);
                    item.setTitle(PreferencesWrapper.getInfoLabel(activity, TAG_TITLE_PRIVACY, activity.getString(R.string.privacy)));
                    break;
                case TERMS:
                    billingIndex = PreferencesWrapper.getInfoBilling(activity, TAG_BILLING_TOS);
                    includeItem = PreferencesWrapper.getInfoStatus(activity, TAG_STATUS_TOS);
                    item.setTitle(PreferencesWrapper.getInfoLabel(activity, TAG_TITLE_TERMS, activity.getString(R.string.terms)));
                    break;
                case SURVEY:
                    billingIndex = PreferencesWrapper.getInfoBilling(activity, TAG_BILLING_SURVEY);
                    includeItem = PreferencesWrapper.getInfoStatus(activity, TAG_STATUS_SURVEY);
                    item.setTitle(PreferencesWrapper.getInfoLabel(activity, TAG_TITLE_SURVEY, activity.getString(R.string.survey)));
                    break;
                case QUESTIONS:
                    billingIndex = PreferencesWrapper.getInfoBilling(activity, TAG_BILLING_QUESTIONS);
                    includeItem = PreferencesWrapper.getInfoStatus(activity, TAG_STATUS_QUESTIONS);
                    item.setTitle(PreferencesWrapper.getInfoLabel(activity, TAG_TITLE_QUESTIONS, activity.getString(R.string.navigation_questions)));
                    break;
                case SCHEDULE:
                    billingIndex = PreferencesWrapper.getInfoBilling(activity, TAG_BILLING_SCHEDULE);
                    includeItem = PreferencesWrapper.getInfoStatus(activity, TAG_STATUS_SCHEDULE);
                    item.setTitle(PreferencesWrapper.getInfoLabel(activity, TAG_TITLE_SCHEDULE, activity.getString(R.string.navigation_schedule)));
                    break;
                // SALES combines the preference with the user's role. It stays only when the flag
                // is true and the role, trimmed and compared ignoring case, equals exhibitor. For
                // example, role " Exhibitor " with the flag on keeps it, while a null user, a null
                // role or the flag off drops it.
                case SALES:
                    billingIndex = PreferencesWrapper.getInfoBilling(activity, TAG_BILLING_SALES);
                    includeItem = PreferencesWrapper.getInfoStatus(activity, TAG_STATUS_SALES);
                    item.setTitle(PreferencesWrapper.getInfoLabel(activity, TAG_TITLE_SALES, activity.getString(R.string.navigation_sales_monitoring_system)));
                    // only shown to users with the exhibitor role
                    if (includeItem && curUser != null && curUser.getRole() != null && (curUser.getRole().trim()).equalsIgnoreCase("exhibitor")){
                        includeItem = true;
                    }else{
                        includeItem = false;
                    }
                    // Logged after the role check, so the value printed is the final decision for
                    // SALES.
                    DebugLog.w(activity, "getInfoNavigation includeItem:" +includeItem + "|userRole:" + ((curUser != null && curUser.getRole()!=null)? curUser.getRole(): "NULL") + "***");
                    break;
                case TAG_BOARD:
                    billingIndex = PreferencesWrapper.getInfoBilling(activity, TAG_BILLING_TAGBOARD);
                    includeItem = PreferencesWrapper.getInfoStatus(activity, TAG_STATUS_TAGBOARD);
                    item.setTitle(PreferencesWrapper.getInfoLabel(activity, TAG_TITLE_TAGBOARD, activity.getString(R.string.navigation_tag_board)));
                    break;

                case ENGAGEMENT:
                    billingIndex = PreferencesWrapper.getInfoBilling(activity, TAG_BILLING_ENGAGEMENT);
                    includeItem = PreferencesWrapper.getInfoStatus(activity, TAG_STATUS_ENGAGEMENT);
                    item.setTitle(PreferencesWrapper.getInfoLabel(activity, TAG_TITLE_ENGAGEMENT, activity.getString(R.string.navigation_engagement)));
                    break;

                // Every constant in the default array has its own case, so no current entry
                // reaches this branch. A constant without a case would be shown and would keep its
                // previous sort key, since -1 skips setBilling.
                default:
                    billingIndex = -1;
                    includeItem = true;
                    DebugLog.w(NavigationUtils.class.getSimpleName(), "action not supported");
                    break;
            }

            // Disabled entries are skipped before setBilling, so they keep their old sort key, but
            // their title has already been updated on the shared constant.
            if (includeItem) {
                // Keys of -1 and 0 are not stored, so the constant keeps whatever billing it
                // already holds: 0 if it was never set, or the value from an earlier call. An
                // entry that never received a key therefore sorts ahead of those with positive
                // keys.
                if (billingIndex != -1 && billingIndex != 0) {
                    item.setBilling(billingIndex);
                }
                infoNavigation.add(item);
            }

        }
        // Sorts ascending by billing. For example, QUESTIONS with 0, SCHEDULE with 3 and EXPERT
        // with 1 come out as QUESTIONS, EXPERT, SCHEDULE. Both keys are narrowed to int before
        // subtracting, and entries with equal keys keep the default array order.
        Collections.sort(infoNavigation, new Comparator<INFO_NAV>() {
            @Override
            public int compare(INFO_NAV o1, INFO_NAV o2) {
                return (int) o1.getBilling() - (int) o2.getBilling();
            }
        });
        return infoNavigation;
    }

    /**
     * Returns the enabled profile entries as a new array in DEFAULT_PROFILE_NAVIGATION order. A
     * missing preference counts as enabled because each getBoolean call defaults to true, so with
     * no stored flags all three entries come back. With every flag off, the array is empty rather
     * than null.
     */
    public static PROFILE_NAV[] getProfileNavigation(Context context) {
        boolean includeItem;
        SharedPreferences sharedPreferences = PreferencesWrapper.getDefaultSharedPreferences(context);
        List<PROFILE_NAV> tempList = new ArrayList<>();
        for (PROFILE_NAV profNav : DEFAULT_PROFILE_NAVIGATION) {
            switch (profNav) {
                case QR_PROFILE:
                    includeItem = sharedPreferences.getBoolean(TAG_PROFILE_QR, true);
                    break;
                case MY_SCHEDULE:
                    includeItem = sharedPreferences.getBoolean(TAG_PROFILE_MYSCHED, true);
                    break;
                case MATERIALS:
                    includeItem = sharedPreferences.getBoolean(TAG_PROFILE_MATERIALS, true);
                    break;
                // None of the three current constants reaches this branch, since each has a case;
                // a constant without one would be included.
                default:
                    includeItem = true;
                    DebugLog.w(NavigationUtils.class.getSimpleName(), "action not supported");
                    break;
            }

            if (includeItem) tempList.add(profNav);
        }
        // The array is sized to the list, so toArray fills this array in place instead of
        // allocating another.
        PROFILE_NAV[] modNavigation = new PROFILE_NAV[tempList.size()];
        modNavigation = tempList.toArray(modNavigation);
        return modNavigation;
    }

    /**
     * Profile tabs, each pairing a string resource id for its label, a title string and one
     * Fragment. Each Fragment is constructed once, when the enum class is initialized, so every
     * call to getFragment on a constant returns that same instance.
     */
    public enum PROFILE_NAV {
        QR_PROFILE(R.string.navigation_myinfo, "", new QrProfileFragment2()),
        MY_SCHEDULE(R.string.navigation_favorites, "", new MySchedFragment()),
        MATERIALS(R.string.navigation_material, "", new MaterialFragment());

        private String titleString;
        private int titleSrc;
        private Fragment fragment;

        PROFILE_NAV(int titleSrc, String title, Fragment fragment) {
            this.titleSrc = titleSrc;
            this.titleString = title;
            this.fragment = fragment;
        }

        /**
         * Returns the string resource id, not text; the caller resolves it against a Context.
         */
        public int getLabel() {
            return this.titleSrc;
        }

        /**
         * Fixed at construction; the enum has no setter for it.
         */
        public String getTitleString() {
            return titleString;
        }

        public Fragment getFragment() {
            return fragment;
        }

    }

    /**
     * Info menu entries, each tied to the Activity class opened for it. title and billing start as
     * null and 0 and are only filled by getInfoNavigation, so reading them before that call gives
     * those defaults. Several entries share WebActivity, so the launch class alone does not tell
     * them apart; the constant does.
     */
    public enum INFO_NAV {

        EXPERT(ExpertActivity.class),
        PARTNERS(CompaniesActivity.class),
        DESIGN_TEAM(DesignTeamActivity.class),
        EXHBITORS(BuyersActivity.class),
        AWARDEES(AwardeeActivity.class),

        ABOUT_EVENT(AboutEventActivity.class),
        ABOUT_GANAPP(AboutGanAppActivity.class),
        ABOUT_MELLAVO(AboutMellavoActivity.class),
        FEEDBACK(WebActivity.class),
        POLICY(WebActivity.class),
        TERMS(WebActivity.class),

        SURVEY(SurveyActivity.class),
        QUESTIONS(QuestionsAgendaActivity.class),
        SCHEDULE(InfoScheduleActivity.class),
        SALES(WebActivity.class),
        TAG_BOARD(WebActivity.class),
        ENGAGEMENT(EngagementActivity.class);

        private String title;
        private Class classToLaunch;
        /**
         * Sort key read by the comparator in getInfoNavigation; it defaults to 0 and is replaced
         * only by values other than -1 and 0.
         */
        private long billing;

        INFO_NAV(Class classToLaunch) {
            this.classToLaunch = classToLaunch;
        }

        public long getBilling() {
            return this.billing;
        }

        public void setBilling(long billing) {
            this.billing = billing;
        }

        public String getTitle() {
            return this.title;
        }

        /**
         * Changes the title seen by every holder of this constant, since the enum value is shared
         * across the process.
         */
        public void setTitle(String title) {
            this.title = title;
        }

        public Class getClassToLaunch() {
            return classToLaunch;
        }

    }
}
