/*
 * Hosts the app's bottom-navigation shell: five tab fragments are built once in onCreate and
 * swapped into one container as the user picks tabs, with the toolbar title and right icon changed
 * to match. On first run it stores a currency symbol picked from the device locale's country, and
 * it makes a data upload guarded by a preference flag. It also drives Play in-app updates:
 * checkAppUpdate queries availability, startUpdateFlow launches a flow whose outcome comes back
 * through onActivityResult, and a listener registered in onCreate shows a restart prompt once a
 * download finishes.
 */
package com.drarorio.singlepos

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.os.Build
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.drarorio.singlepos.fragments.AddSalesFragmentNew
import com.drarorio.singlepos.fragments.DashboardFragment
import com.drarorio.singlepos.fragments.MoreFragment
import com.drarorio.singlepos.fragments.PaymentInFragment
import com.drarorio.singlepos.fragments.ProductListFragment
import com.drarorio.singlepos.util.AssetUtil
import com.drarorio.singlepos.util.FirestoreUtil

class MainActivity : BaseNavigationActivity() {

    private lateinit var navView: BottomNavigationView
    private lateinit var fragmentContainer: FrameLayout

    private lateinit var dashboardFragment: DashboardFragment
    private lateinit var addSalesFragment: AddSalesFragmentNew
    private lateinit var paymentInFragment: PaymentInFragment
    private lateinit var productListFragment: ProductListFragment
    private lateinit var moreFragment: MoreFragment
    /**
     * Tags the update flow launched by startUpdateFlow so that onActivityResult can pick out its
     * result from other activity results.
     */
    private val APP_UPDATE_REQUEST_CODE = 1001

    private var appUpdateManager: AppUpdateManager? = null
    /**
     * Kept in a field because unregisterListener must receive the same instance that
     * registerListener got in onCreate.
     */
    private var installStateUpdatedListener: InstallStateUpdatedListener? = null

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_main
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(getString(R.string.dashboard))
        // Runs only while no symbol is stored, so a stored value is never overwritten; for
        // example, a device locale of en_US gives country "US", which is looked up as "us".
        if (MainApplication.getInstance().preferenceUtil.getString("CURRENCY_SYMBOL") == null) {
            // API 24 added per-configuration locale lists; older releases expose only the single
            // deprecated locale field.
            val country = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                resources.configuration.locales[0].country
            } else {
                resources.configuration.locale.country
            }
            MainApplication.getInstance().preferenceUtil.setString(
                "CURRENCY_SYMBOL",
                AssetUtil.getCurrencySymbol(country.lowercase())
            )
        }

        navView = findViewById(R.id.navView)
        fragmentContainer = findViewById(R.id.fragmentContainer)

        // The listener must be in place before selectedItemId is assigned below, because that
        // assignment is what loads the first fragment.
        registerEvents()

        dashboardFragment = DashboardFragment.newInstance()
        addSalesFragment = AddSalesFragmentNew.newInstance("", "")
        paymentInFragment = PaymentInFragment.newInstance("")
        productListFragment = ProductListFragment.newInstance("", "")
        moreFragment = MoreFragment.newInstance()

        // Fires the item-selected listener, which loads dashboardFragment; the fragments above
        // must already exist here, or the lateinit access would throw.
        navView.selectedItemId = R.id.navigation_dashboard

        appUpdateManager = AppUpdateManagerFactory.create(applicationContext)
        // Before starting an update, register a listener for updates.
        // Create a listener to track request state updates.
        installStateUpdatedListener = InstallStateUpdatedListener { state ->
            when (state.installStatus()) {
                InstallStatus.DOWNLOADED ->
                    // After the update is downloaded, show a notification
                    // and request user confirmation to restart the app.
                    popupSnackBarForCompleteUpdate()
                // The listener stays registered until an install finishes or this screen is
                // destroyed.
                InstallStatus.INSTALLED -> {
                    removeInstallStateUpdateListener()
                }

                else ->
                    Toast.makeText(
                        applicationContext,
                        "InstallStateUpdatedListener: state: "
                                + state.installStatus(),
                        Toast.LENGTH_LONG
                    )
                        .show()
            }
        }
        // Add the listener to the app update manager.
        appUpdateManager?.registerListener(installStateUpdatedListener!!)
        // The listener is registered first so that no install state change from a flow started by
        // this check is missed.
        checkAppUpdate()

        pushDataToFirebase()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The update manager outlives this screen, so its listener must not keep it.
        removeInstallStateUpdateListener()
    }

    override fun onStart() {
        super.onStart()
    }

    private fun registerEvents() {
        // Picks the tab by comparing the item's title with localized string resources, so menu
        // titles must come from these same strings; an unmatched title changes nothing, yet
        // returning true still accepts the selection.
        navView.setOnItemSelectedListener { item ->
            val title = item.title
            if (title == getString(R.string.dashboard)) {
                setToolbarTitle(getString(R.string.dashboard))
                loadFragment(dashboardFragment)
                setRightIcon(0)
            } else if (title == getString(R.string.add_sale)) {
                setToolbarTitle(getString(R.string.add_sale))
                loadFragment(addSalesFragment)
                setRightIcon(0)
            } else if (title == getString(R.string.payment_in)) {
                setToolbarTitle(getString(R.string.payment_in))
                loadFragment(paymentInFragment)
                setRightIcon(0)
            } else if (title == getString(R.string.products)) {
                setToolbarTitle(getString(R.string.products))
                loadFragment(productListFragment)
                setRightIcon(0)
            } else if (title == getString(R.string.more)) {
                setToolbarTitle(getString(R.string.more))
                loadFragment(moreFragment)
                // Only the More tab sets a non-zero right icon; the click handler set below always
                // logs out.
                setRightIcon(R.drawable.ic_logout)
            }
            true
        }

        imgRightView.setOnClickListener { logoutFromApp() }
    }

    private fun loadFragment(fragment: Fragment) {
        // replace removes whatever fragment is currently in the container; the same instances
        // built in onCreate are reused on every switch.
        supportFragmentManager.beginTransaction().replace(fragmentContainer.id, fragment).commit()
    }

    private fun logoutFromApp() {
        // The phone number is read before clearAll and written back afterwards, so it survives
        // logout while the rest of the preferences are cleared.
        val phoneNumber = MainApplication.getInstance().preferenceUtil.getString("PHONE_NUMBER")
        MainApplication.getInstance().preferenceUtil.clearAll()
        MainApplication.getInstance().preferenceUtil.setString("PHONE_NUMBER", phoneNumber)

        val intent = Intent(this, SignInActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        // finish removes this screen, so Back from the sign-in screen does not return to it.
        finish()
    }

    /**
     * Runs on start, and again after an update flow returns a result other than OK or cancel. A
     * flexible update is tried before an immediate one.
     */
    private fun checkAppUpdate() {
        try {
            val appUpdateInfoTask = appUpdateManager?.appUpdateInfo
            appUpdateInfoTask?.addOnSuccessListener {
                if (it.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && it.isUpdateTypeAllowed(
                        AppUpdateType.FLEXIBLE
                    )
                ) {
                    startUpdateFlow(it, AppUpdateType.FLEXIBLE)
                } else if (it.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && it.isUpdateTypeAllowed(
                        AppUpdateType.IMMEDIATE
                    )
                ) {
                    startUpdateFlow(it, AppUpdateType.IMMEDIATE)
                } else if (it.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    //If an in-app update is already running, resume the update.
                    startUpdateFlow(it, AppUpdateType.IMMEDIATE)
                } else if (it.installStatus() == InstallStatus.DOWNLOADED) {
                    popupSnackBarForCompleteUpdate()
                }
            }
            appUpdateInfoTask?.addOnCompleteListener {
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun startUpdateFlow(appUpdateInfo: AppUpdateInfo, appUpdateType: Int) {
        try {
            // The outcome arrives in onActivityResult tagged with APP_UPDATE_REQUEST_CODE; only
            // SendIntentException is caught here.
            appUpdateManager?.startUpdateFlowForResult(
                appUpdateInfo,
                appUpdateType,
                this,
                APP_UPDATE_REQUEST_CODE
            )
        } catch (e: IntentSender.SendIntentException) {
            e.printStackTrace()
        }
    }

    private fun popupSnackBarForCompleteUpdate() {
        // LENGTH_INDEFINITE keeps the prompt on screen until it is dismissed or acted on; the
        // Install action calls completeUpdate to install the downloaded update.
        Snackbar
                .make(findViewById(R.id.contentLayout), "App update is ready!", Snackbar.LENGTH_INDEFINITE)
                .setAction("Install") { appUpdateManager?.completeUpdate() }
                .setActionTextColor(
                    ContextCompat
                        .getColor(this, R.color.orangeColor1)
                )
                .show()
    }

    private fun removeInstallStateUpdateListener() {
        if (installStateUpdatedListener != null) {
            appUpdateManager
                    ?.unregisterListener(installStateUpdatedListener!!)
        }
    }

    private fun startUpdate(appUpdateManager: AppUpdateManager, appUpdateInfo: AppUpdateInfo) {
        appUpdateManager.startUpdateFlowForResult(
                appUpdateInfo,
                AppUpdateType.IMMEDIATE,
                this,
                APP_UPDATE_REQUEST_CODE
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with other request codes are handled only by the superclass call above.
        if (requestCode == APP_UPDATE_REQUEST_CODE) {
            when (resultCode) {
                Activity.RESULT_OK ->
                    Toast.makeText(applicationContext, "Update success", Toast.LENGTH_LONG)
                            .show()
                Activity.RESULT_CANCELED ->
                    Toast.makeText(
                            applicationContext,
                            "Update canceled by user",
                            Toast.LENGTH_LONG
                    )
                            .show()
                else -> {
                    Toast.makeText(
                            applicationContext, "Update Failed", Toast.LENGTH_LONG
                    )
                            .show()
                    // Any result other than OK or cancel re-queries availability, and that query
                    // can launch the update flow again.
                    checkAppUpdate()
                }
            }
        }
    }

    private fun pushDataToFirebase() {
        // The flag defaults to false, so the upload runs on the first launch; the flag is set to
        // true as soon as uploadDataToFirebase returns.
        if (!MainApplication.getInstance().preferenceUtil.getBoolean("IS_DATA_PUSHED", false)) {
            FirestoreUtil.uploadDataToFirebase(this)
            MainApplication.getInstance().preferenceUtil.setBoolean("IS_DATA_PUSHED", true)
        }
    }
}
