/*
 * Records a payment received from a party identified by a 10-digit mobile number, then shows its
 * receipt. onCreate reads the prefilled number and makes the view model, and onViewCreated binds
 * the views, sets input rules, registers the listeners and the receipt launcher, prefills the
 * number and fetches a receipt number. Typing the number looks up parties, suggests matches and
 * shows the balance of an exact match. Saving finds or creates the party, adds the amount to its
 * balance, writes party, transaction and receipt locally and to Firestore, opens ReceiptActivity
 * and resets the form. receiptId is shared between setReceiptNumber and the save handler.
 */
package com.drarorio.singlepos.fragments

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.drarorio.singlepos.MainApplication
import com.drarorio.singlepos.R
import com.drarorio.singlepos.activities.ReceiptActivity
import com.drarorio.singlepos.constants.Constants
import com.drarorio.singlepos.constants.DisplayFormats
import com.drarorio.singlepos.database.model.Party
import com.drarorio.singlepos.util.FilterUtil
import com.drarorio.singlepos.util.FirestoreUtil
import com.drarorio.singlepos.util.FormatUtil
import com.drarorio.singlepos.viewmodel.ProductViewModel
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.launch

class PaymentInFragment : BaseSalePaymentFragment() {

    private var param1: String? = null
    private var param2: String? = null

    lateinit var txtCustomerName: AutoCompleteTextView
    lateinit var txtMobileNumber: AutoCompleteTextView
    lateinit var txtReceivedAmount: EditText

    private lateinit var receivedAmountContainer: View
    private lateinit var balanceView: View
    private lateinit var txtBalance: TextView

    private lateinit var txtReceiptDate: TextView
    private lateinit var txtReceiptNumber: TextView
    private lateinit var btnSave: Button
    private lateinit var txtDueAmount: TextView
    /**
     * Only checked for null: once setLauncher has been called, the receipt result is passed back
     * to the host activity, which then finishes.
     */
    private var paymentInLauncher: ActivityResultLauncher<Intent>? = null

    var receiptDate: Date? = null
    /**
     * Starts at 1 and is replaced by generateReceiptNumber in setReceiptNumber; until that
     * coroutine finishes it keeps its previous value.
     */
    var receiptId: Long = 1
    var receiptLauncher: ActivityResultLauncher<Intent>? = null
    private var receivedAmount = 0.0
    private lateinit var imgArrow: ImageView

    private var isPartySelected: Boolean = false
    lateinit var viewModel: ProductViewModel

    // Suggests parties while the mobile number is typed and fills in the name of an exact match
    private val mobileNumberChanger = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        // Each change launches a query in viewModelScope. An empty result or empty field hides the
        // balance via showPartyBalance(0.0). At exactly 10 trimmed characters the exact match
        // fills the name; with no match, setText(null) leaves the name field empty.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            viewModel.viewModelScope.launch {
                val parties = viewModel.getPartiesByNameOrMobile(s.toString())
                val adapter = ArrayAdapter(
                    requireContext(),
                    android.R.layout.simple_dropdown_item_1line,
                    parties!!
                )
                txtMobileNumber.setAdapter(adapter)
                if (parties.isEmpty()) {
                    showPartyBalance(0.0)
                }
                if (txtMobileNumber.text.isNullOrEmpty()) {
                    showPartyBalance(0.0)
                }
                if (txtMobileNumber.text.trim().length == 10) {
                    val party = viewModel.getPartyByMobileNumber(txtMobileNumber.text.trim().toString())
                    txtCustomerName.setText(party?.partyName)
                    party?.partyBalance?.let { showPartyBalance(it) }
                }
            }
        }

        override fun afterTextChanged(s: Editable?) {

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
        // Scoped to this fragment, so the view model lives as long as the fragment.
        viewModel = ViewModelProvider(this).get(ProductViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_payment_in, container, false)
    }

    fun setLauncher(launcher: ActivityResultLauncher<Intent>) {
        paymentInLauncher = launcher
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        txtReceiptNumber = view.findViewById(R.id.txtReceiptNumber)
        txtReceiptDate = view.findViewById(R.id.txtReceiptDate)
        txtCustomerName = view.findViewById(R.id.txtCustomerName)
        txtMobileNumber = view.findViewById(R.id.txtMobileNumber)
        btnSave = view.findViewById(R.id.btnSave)
        txtDueAmount = view.findViewById(R.id.txtDueAmount)
        txtReceivedAmount = view.findViewById(R.id.txtReceivedAmount)
        txtBalance = view.findViewById(R.id.txtBalance)
        receivedAmountContainer = view.findViewById(R.id.receivedAmountContainer)
        balanceView = view.findViewById(R.id.balanceView)
        imgArrow = view.findViewById(R.id.imgArrow)

        // Stays hidden until showPartyBalance gets a nonzero balance.
        balanceView.visibility = View.INVISIBLE

        // The 10-character limit matches the length checks in the watcher and in validate.
        txtMobileNumber.filters = arrayOf(FilterUtil.digitsFilterText, InputFilter.LengthFilter(10))

        txtReceivedAmount.inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_CLASS_NUMBER
        txtReceivedAmount.setRawInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_CLASS_NUMBER)
        txtReceivedAmount.filters = arrayOf(FilterUtil.fractionalFilterText)

        // Used both for the displayed date and for createReceipt when saving.
        receiptDate = Calendar.getInstance().time

        txtReceiptDate.text = receiptDate?.let {
            FormatUtil.formatDate(
                it,
                DisplayFormats.DATE_FORMAT_DD_MM_YYYY
            )
        }

        // Listeners are registered before the number is prefilled, so setting param1 fires the
        // watcher and looks the party up. registerLaunchers runs here, before the fragment is
        // started, as the Activity Result API requires.
        registerEvents()
        registerLaunchers()

        txtMobileNumber.setText(param1)
        param1?.let {
            // Puts the cursor after the prefilled digits.
            txtMobileNumber.setSelection(it.length)
        }

        setReceiptNumber()
    }

    private fun registerEvents() {
        btnSave.setOnClickListener {
            // Nothing is written unless validate passes.
            if (validate()) {
                lifecycleScope.launchWhenCreated {
                    // An existing party is matched by trimmed mobile number; otherwise a new Party
                    // is built from the form, with no pid yet.
                    var party = MainApplication.instance.database?.partyDao()?.findByMobileNumber(
                        txtMobileNumber.text.trim().toString()
                    )
                    if (party == null) {
                        party = Party().apply {
                            partyName = txtCustomerName.text.trim().toString()
                            mobileNumber = txtMobileNumber.text.trim().toString()
                        }
                    }
                    val receivedAmount = if (txtReceivedAmount.text.isNotEmpty() && txtReceivedAmount.text.toString() != ".") txtReceivedAmount.text.toString().toDouble() else 0.0
                    // Adds the payment to the stored balance, e.g. 100.0 plus 50.0 gives 150.0. A
                    // null balance stays null.
                    party.partyBalance = party.partyBalance?.plus(receivedAmount)
                    // A non-null pid means the row exists and is updated; otherwise the id
                    // returned by insert is stored on the party so the Firestore copy carries it.
                    if (party.pid != null) {
                        MainApplication.instance.database?.partyDao()?.update(party)
                    } else {
                        val pid = MainApplication.instance.database?.partyDao()?.insert(party)

                        if (pid != null) {
                            party.pid = pid
                        }
                    }
                    // Null only when receiptDate is null; onViewCreated always sets it.
                    val receipt = receiptDate?.let { createReceipt(receiptId, party, receivedAmount, it) }

                    val transaction = createTransaction(
                        receiptId,
                        party,
                        Constants.TransactionType.PAYMENT_IN.value,
                        receivedAmount
                    )
                    // The generated id is kept on the transaction and the receipt, so Firestore
                    // gets each payment under its own transactionId.
                    MainApplication.instance.database?.transactionDao()?.insert(transaction)?.let {
                        transaction.transactionId = it
                        receipt?.transactionId = it
                    }

                    if (receipt != null) {
                        MainApplication.instance.database?.receiptDao()?.insert(receipt)
                    }

                    FirestoreUtil.saveObjectToFirestore("Party", party)
                    FirestoreUtil.saveObjectToFirestore("Receipt", receipt)
                    FirestoreUtil.saveObjectToFirestore("Transaction", transaction)

                    // The extra holds the current receiptId value, so the later reset in clearUI
                    // does not change the receipt shown.
                    val intent = Intent(requireContext(), ReceiptActivity::class.java).apply {
                        putExtra("RECEIPT_TYPE", Constants.ReceiptType.RECEIPT.value)
                        putExtra("REFERENCE_ID", receiptId)
                    }

                    receiptLauncher?.launch(intent)
                    // Resets the form and requests a new receipt number for the next payment.
                    clearUI()
                }

            }
        }

        txtMobileNumber.addTextChangedListener(mobileNumberChanger)

        // Picking a suggestion fills number and name, then shows the balance.
        txtMobileNumber.setOnItemClickListener { parent, view, position, id ->
            isPartySelected = true
            // The adapter set by mobileNumberChanger holds the list from getPartiesByNameOrMobile,
            // so items are cast to Party.
            val party = parent.adapter.getItem(position) as Party
            // The watcher is detached while the number is set, so no lookup runs to overwrite the
            // chosen name; it is attached again right after.
            txtMobileNumber.removeTextChangedListener(mobileNumberChanger)
            txtMobileNumber.setText(party.mobileNumber)
            txtCustomerName.setText(party.partyName)
            txtMobileNumber.addTextChangedListener(mobileNumberChanger)
            party.partyBalance?.let { showPartyBalance(it) }
        }

        txtReceivedAmount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Empty text and a lone "." are not treated as amounts; they clear the due field.
                if (s != null && s.isNotEmpty() && s.toString() != ".") {
                    calculateDueAmount()
                } else
                    txtDueAmount.text = ""
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
    }

    private fun registerLaunchers() {
        receiptLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (paymentInLauncher != null) {
                    activity?.setResult(result.resultCode, result.data)
                    activity?.finish()
                }
            }
    }

    private fun setReceiptNumber() {
        // Runs in lifecycleScope, so the value is assigned when the coroutine completes, not on
        // return from this method.
        lifecycleScope.launchWhenCreated {
            receiptId = generateReceiptNumber()
            txtReceiptNumber.text = receiptId.toString()
        }
    }

    private fun calculateDueAmount() {
        txtDueAmount.text = 0.0.toString()
    }

    companion object {

        const val ARG_PARAM1 = "param1"
        const val ARG_PARAM2 = "param2"

        /**
         * param1 is the mobile number that onViewCreated puts in the number field.
         */
        @JvmStatic
        fun newInstance(param1: String) =
            PaymentInFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }
            }
    }

    /**
     * The sign picks the look: 250.0 shows green with an up arrow, -40.0 shows red with a down
     * arrow, and 0.0 hides the view. The zero branch leaves the arrow image as it was.
     */
    fun showPartyBalance(balanceAmount: Double) {
        if (balanceAmount > 0) {
            balanceView.visibility = View.VISIBLE
            txtBalance.text = FormatUtil.formatToTwoDecimal(balanceAmount)
            txtBalance.setTextColor(
                ContextCompat.getColor(
                    requireContext(), R.color.greenDarkColor
                )
            )
            imgArrow.setImageResource(R.drawable.arrow_up)
            imgArrow.setColorFilter(ContextCompat.getColor(requireContext(), R.color.greenDarkColor), PorterDuff.Mode.SRC_ATOP);
        } else if (balanceAmount < 0) {
            balanceView.visibility = View.VISIBLE
            txtBalance.text = FormatUtil.formatToTwoDecimal(balanceAmount)
            txtBalance.setTextColor(
                ContextCompat.getColor(
                    requireContext(), R.color.red
                )
            )
            imgArrow.setImageResource(R.drawable.arrow_down)
            imgArrow.setColorFilter(ContextCompat.getColor(requireContext(), R.color.red), PorterDuff.Mode.SRC_ATOP);
        } else {
            balanceView.visibility = View.INVISIBLE
            txtBalance.text = FormatUtil.formatToTwoDecimal(balanceAmount)
            txtBalance.setTextColor(ContextCompat.getColor(requireContext(), R.color.black60))
        }
    }

    /**
     * The number must be non-empty and exactly 10 characters after trimming. The name is optional,
     * but if given it must start with a letter. Both checks always run, so both errors can show at
     * once; e.g. "98765" and "1abc" fail together.
     */
    private fun validate(): Boolean {
        var isValid = true
        if (txtMobileNumber.text.isEmpty()) {
            isValid = false
            txtMobileNumber.error = getString(R.string.error_empty_mobile_number)
        } else if (txtMobileNumber.text.trim().length != 10) {
            isValid = false
            txtMobileNumber.error = getString(R.string.error_invalid_mobile_number)
        } else {
            isValid = true
        }


        if (txtCustomerName.text.trim().isNotEmpty()) {
            if (Character.isSpaceChar(txtCustomerName.text.trim()[0]) || !Character.isLetter(
                    txtCustomerName.text.trim()[0]
                )
            ) {
                isValid = false
                txtCustomerName.error = getString(R.string.error_invalid_customer_name)
            }
        }
        return isValid
    }

    /**
     * By default clears the customer fields; emptying the number fires the watcher, which calls
     * showPartyBalance(0.0). With false, the balance view stays visible only if it has text. The
     * amount fields are cleared and a new receipt number is fetched in both cases.
     */
    private fun clearUI(isClearCustomerInfo: Boolean = true) {
        if (isClearCustomerInfo) {
            txtCustomerName.setText("")
            txtMobileNumber.setText("")
            balanceView.visibility = View.INVISIBLE
        } else {
            if (txtBalance.text.isNotEmpty()) {
                balanceView.visibility = View.VISIBLE
            } else
                balanceView.visibility = View.INVISIBLE

        }
        txtReceivedAmount.setText("")
        txtDueAmount.setText("")
        receivedAmount = 0.0
        setReceiptNumber()
    }
}
