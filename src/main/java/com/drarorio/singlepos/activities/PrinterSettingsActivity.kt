/*
 * Shows the printer settings (paper width, HSN printing, bill copies, blank lines at the end of a
 * print, footer notes) and saves each change to the app's preference store as soon as the user
 * makes it. There is no separate save step. init finds the views, sets the counter bounds, reads
 * the stored values into the widgets, and only then attaches listeners, so filling the widgets
 * writes nothing back. The printer name is read from preferences and read again when the printer
 * list screen returns RESULT_OK. The notes field switches between an editable state and a locked
 * state, and the edit button's current icon records which one it is in.
 */
package com.drarorio.singlepos.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SwitchCompat
import com.drarorio.singlepos.BaseNavigationActivity
import com.drarorio.singlepos.MainApplication
import com.drarorio.singlepos.R
import com.drarorio.singlepos.constants.Constants
import com.drarorio.singlepos.controls.QuantityView

class PrinterSettingsActivity: BaseNavigationActivity() {
    private lateinit var radioGroupPrinterSize: RadioGroup
    private lateinit var defaultPrinterContainer: View
    private lateinit var txtDefaultPrinter: TextView

    private lateinit var switchPrintHSN: SwitchCompat
    private lateinit var switchPrintNotes: SwitchCompat

    private lateinit var printCopyCounter: QuantityView
    private lateinit var printLinesCounter: QuantityView

    private lateinit var notesView: View
    private lateinit var btnEdit: ImageView
    private lateinit var txtNotes: EditText
    /**
     * Holds the notes last loaded or saved, not the unsaved text in the field, so turning the
     * notes switch back on restores the saved text.
     */
    private var notes: String? = null

    /**
     * Stays null until registerLaunchers runs; the click handler's safe call does nothing before
     * then.
     */
    private var setPrinterLauncher: ActivityResultLauncher<Intent>? = null

    private val MIN_BILL_COPY = 1
    private val MAX_BILL_COPY = 3
    private val DEFAULT_BILL_COPY = 1

    private val MIN_LINES_AT_END = 1
    private val MAX_LINES_AT_END = 5
    /**
     * Used when no LINES_AT_PRINT_END value has been stored, so a fresh install prints 5 blank
     * lines.
     */
    private val DEFAULT_LINES_AT_END = 5

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(getString(R.string.printer_settings))
        setLeftIcon(R.drawable.ic_back)
        init()
    }

    override fun getLayoutResourceId(): Int = R.layout.activity_printer_settings

    private fun init() {
        radioGroupPrinterSize = findViewById(R.id.radioGroupPrinterSize)
        defaultPrinterContainer = findViewById(R.id.defaultPrinterContainer)
        txtDefaultPrinter = findViewById(R.id.txtDefaultPrinter)
        switchPrintHSN = findViewById(R.id.switchPrintHSN)
        switchPrintNotes = findViewById(R.id.switchPrintNotes)
        printCopyCounter = findViewById(R.id.printCopyCounter)
        printLinesCounter = findViewById(R.id.printLinesCounter)
        notesView = findViewById(R.id.notesView)
        btnEdit = findViewById(R.id.btnEdit)
        txtNotes = findViewById(R.id.txtNotes)
        notesView.setVisibility(View.GONE)

        // The bounds are set before the stored quantities are applied further down.
        printCopyCounter.minQuantity = MIN_BILL_COPY
        printCopyCounter.maxQuantity = MAX_BILL_COPY

        printLinesCounter.minQuantity = MIN_LINES_AT_END
        printLinesCounter.maxQuantity = MAX_LINES_AT_END

        val printerSize =
            MainApplication.getInstance().preferenceUtil!!
                .getInt("PRINTER_SIZE", Constants.PrinterSize.TWO_INCH.value)
        val printHSN =
            MainApplication.getInstance().preferenceUtil!!
                .getBoolean("PRINT_HSN", false)
        // With no stored value, this falls back to MIN_BILL_COPY, which is 1, the same as
        // DEFAULT_BILL_COPY.
        val printCopy =
            MainApplication.getInstance().preferenceUtil!!.getInt("PRINT_COPY", MIN_BILL_COPY)
        var linesAtPrintEnd =
            MainApplication.getInstance().preferenceUtil!!
                .getInt("LINES_AT_PRINT_END", DEFAULT_LINES_AT_END)
        val printNotes =
            MainApplication.getInstance().preferenceUtil!!.getBoolean("PRINT_NOTES", false)
        notes = MainApplication.getInstance().preferenceUtil!!.getString("NOTES")

        // A stored size that matches neither constant leaves both radio buttons unchecked.
        if (printerSize == Constants.PrinterSize.TWO_INCH.value) radioGroupPrinterSize.check(R.id.radioButton2Inch)
        else if (printerSize == Constants.PrinterSize.THREE_INCH.value) radioGroupPrinterSize.check(R.id.radioButton3Inch)

        // These setters run before registerEvents, so no change listener exists yet and the loaded
        // values are not written back.
        switchPrintHSN.setChecked(printHSN)
        printCopyCounter.setQuantity(printCopy ?: DEFAULT_BILL_COPY)
        printLinesCounter.setQuantity(linesAtPrintEnd ?: DEFAULT_LINES_AT_END)
        switchPrintNotes.setChecked(printNotes)

        setUpPrinterName()

        // The notes panel is shown only while PRINT_NOTES is on, matching the switch toggle
        // handler below.
        notesView.setVisibility(if (printNotes) View.VISIBLE else View.GONE)

        setUpNotesView(this.notes)

        registerEvents()
        registerLaunchers()
    }

    private fun registerEvents() {
        // Each selection is written at once; the group argument is unused.
        radioGroupPrinterSize.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.radioButton2Inch -> {
                    MainApplication.getInstance().preferenceUtil!!.setInt("PRINTER_SIZE", Constants.PrinterSize.TWO_INCH.value)
                }
                R.id.radioButton3Inch -> {
                    MainApplication.getInstance().preferenceUtil!!.setInt("PRINTER_SIZE", Constants.PrinterSize.THREE_INCH.value)
                }
            }
        }

        // Opens the printer list and expects a result, which the launcher handles in
        // registerLaunchers.
        defaultPrinterContainer.setOnClickListener {
            val intent = Intent(this, PrinterListActivity::class.java)
            setPrinterLauncher?.launch(intent)
        }

        switchPrintHSN.setOnCheckedChangeListener { buttonView, isChecked ->
            MainApplication.getInstance().preferenceUtil!!.setBoolean("PRINT_HSN", isChecked)
        }

        // Every step of the counter is persisted immediately, within the min and max set in init.
        printCopyCounter.setOnQuantityChangeListener(object : QuantityView.IQuantityChangeListener {
            override fun onChangeQuantity(qty: Int) {
                MainApplication.getInstance().preferenceUtil!!.setInt("PRINT_COPY",qty)
            }

        })

        printLinesCounter.setOnQuantityChangeListener(object : QuantityView.IQuantityChangeListener {
            override fun onChangeQuantity(qty: Int) {
                MainApplication.getInstance().preferenceUtil!!.setInt("LINES_AT_PRINT_END",qty)
            }

        })


        switchPrintNotes.setOnCheckedChangeListener { buttonView, isChecked ->
            MainApplication.getInstance().preferenceUtil!!.setBoolean("PRINT_NOTES",isChecked)
            if(isChecked){
                notesView.visibility = View.VISIBLE
                // Turning notes back on refills the field from the notes last loaded or saved.
                setUpNotesView(notes)
            }else{
                notesView.visibility = View.GONE
            }
        }

        // The current icon acts as the mode flag. If the icon's constantState equals ic_done's,
        // the field is being edited and this click tries to save. Otherwise the click unlocks the
        // field for editing.
        btnEdit.setOnClickListener {
            val doneDrawable =
                resources.getDrawable(R.drawable.ic_done, null).constantState!!
            if (btnEdit.drawable.constantState == doneDrawable) {
                Toast.makeText(this, "DONE", Toast.LENGTH_SHORT).show()
                // If the text is empty, the save is skipped. The field stays enabled with the done
                // icon and an error shown.
                if(validateNotes()){
                    notes = txtNotes.text.toString()
                    MainApplication.getInstance().preferenceUtil!!.setString("NOTES",notes)
                    btnEdit.setImageResource(R.drawable.ic_edit)
                    txtNotes.isEnabled = false
                    // A 0.4 alpha on a disabled field marks the notes as saved and locked, the
                    // same look setUpNotesView gives to loaded notes.
                    txtNotes.alpha = 0.4f
                }

            } else {
                Toast.makeText(this, "EDIT", Toast.LENGTH_SHORT).show()
                btnEdit.setImageResource(R.drawable.ic_done)
                txtNotes.isEnabled = true
                txtNotes.alpha = 1f
            }
        }
    }

    private fun registerLaunchers() {
        // registerForActivityResult has to be called while the activity is being created, which is
        // why this runs from init inside onCreate.
        setPrinterLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == RESULT_OK) {
                    val data = result.data
                    // The intent returned in data is not read. The label is refreshed by reading
                    // the stored printer name or MAC address again.
                    setUpPrinterName()
                }
            }
    }

    private fun validateNotes() : Boolean {
        // Only zero length is rejected, so text made of spaces alone passes and is saved.
        if (txtNotes.text.length == 0) {
            txtNotes.error = getString(R.string.error_empty_notes)
            return false
        }
        return true
    }

    private fun setUpPrinterName() {

        // The label prefers the printer name and falls back to the MAC address. If neither is
        // stored, it is blank.
        val printerName = MainApplication.getInstance().preferenceUtil!!.getString("PRINTER_NAME")
        val printerMacAddress = MainApplication.getInstance().preferenceUtil!!.getString("PRINTER_MAC_ADDRESS")

        if (printerName != null) {
            txtDefaultPrinter.text = printerName
        } else if (printerMacAddress != null) {
            txtDefaultPrinter.text = printerMacAddress
        } else txtDefaultPrinter.text = ""
    }

    /**
     * Null or empty notes open the field ready for typing, with the done icon, so the first button
     * press saves. Non-empty notes show locked and dimmed, with the edit icon, so the first press
     * unlocks them.
     */
    private fun setUpNotesView(notes: String?) {
        var noNotes = false
        if (notes.isNullOrEmpty()) noNotes = true

        if (noNotes) {
            //empty notes view
            btnEdit.setImageResource(R.drawable.ic_done)
            txtNotes.setText("")
            txtNotes.isEnabled = true
            txtNotes.alpha = 1f
        } else {
            //non-empty notes view
            btnEdit.setImageResource(R.drawable.ic_edit)
            txtNotes.setText(notes)
            txtNotes.isEnabled = false
            txtNotes.alpha = 0.4f
        }
    }
}
