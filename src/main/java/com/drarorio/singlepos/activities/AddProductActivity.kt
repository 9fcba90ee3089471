/*
 * Collects a product's catalogue fields and its price and stock fields in one form, turns them
 * into a BillingItem with tax, MRP and discount figures, and from that writes a Product row and an
 * InventoryItem row. onCreate binds the views through init, and when the intent carries a product
 * id it loads the stored records in the view model's scope and switches the form into edit mode.
 * registerEvents wires the tax picker and the save, save-and-new and delete buttons.
 * productInsertUpdate tries an update first and inserts only when no row changed, then mirrors
 * both objects to Firestore. Items queued in productList go back to the caller with productIdList
 * through onBackPressed.
 */
package com.drarorio.singlepos.activities

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.drarorio.singlepos.BaseNavigationActivity
import com.drarorio.singlepos.MainApplication
import com.drarorio.singlepos.R
import com.drarorio.singlepos.database.model.BillingItem
import com.drarorio.singlepos.database.model.InventoryItem
import com.drarorio.singlepos.database.model.Product
import com.drarorio.singlepos.database.model.TaxRate
import com.drarorio.singlepos.util.AlertUtil
import com.drarorio.singlepos.util.FilterUtil
import com.drarorio.singlepos.util.FirestoreUtil
import com.drarorio.singlepos.util.FormatUtil
import com.drarorio.singlepos.util.KeyboardUtil
import com.drarorio.singlepos.viewmodel.ProductViewModel
import kotlinx.coroutines.launch

class AddProductActivity : BaseNavigationActivity() {
    private var viewModel: ProductViewModel? = null
    /**
     * Only the save-and-new button adds to this list, and only in add mode; once it is non-empty,
     * onBackPressed returns a result instead of the default back behaviour.
     */
    private val productList = ArrayList<BillingItem>()
    /**
     * Filled by a coroutine started in init, so it stays empty until that load finishes and a
     * dropdown opened earlier has no entries.
     */
    private var taxRateList:List<TaxRate> = ArrayList<TaxRate>()
    /**
     * In edit mode these hold the loaded records; getBillingItem copies their ids so that a save
     * reaches the existing rows.
     */
    var product: Product? = null
    var inventoryItem: InventoryItem? = null
    /**
     * productInsertUpdate appends every product id it settles on, so saving the same product twice
     * adds its id twice.
     */
    val productIdList = ArrayList<Long>()
    /**
     * Set only by picking from the dropdown or by updateUI; null means getBillingItem uses a 0%
     * tax rate.
     */
    private var selectedTaxRate: TaxRate? = null
    private var isEditItem = false
    private lateinit var txtProductName: AutoCompleteTextView
    private lateinit var txtProductCode: TextView
    private lateinit var txtHSNCode: TextView
    private lateinit var txtBrandName: TextView
    private lateinit var txtManufacturer: TextView
    private lateinit var txtBatchNumber: TextView
    private lateinit var txtSaleRate: TextView
    private lateinit var txtPurchaseRate: TextView
    private lateinit var txtMRP: TextView
    private lateinit var txtTaxRate: AutoCompleteTextView
    private lateinit var txtShortName: TextView
    private lateinit var txtStock: TextView
    private lateinit var rgTaxIncludeExclude: RadioGroup
    private lateinit var btnSaveAndNew: Button
    private lateinit var btnDelete: Button
    private lateinit var btnSave: Button

    override fun getLayoutResourceId(): Int = R.layout.activity_add_product

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(getString(R.string.add_item))
        setLeftIcon(R.drawable.ic_back)

        // init must run before anything else touches the lateinit views, including updateUI from
        // the load below.
        viewModel = ViewModelProvider(this).get(ProductViewModel::class.java)
        init()


        // Edit mode is entered only when the intent has this extra.
        if(intent.hasExtra("PRODUCT_ID")){
            val productId = intent.getLongExtra("PRODUCT_ID",0)
            // The loads run in a coroutine, so registerEvents below runs first and isEditItem
            // stays false until the load completes.
            viewModel?.viewModelScope?.launch {
                product = viewModel?.getProductById(productId)
                inventoryItem = viewModel?.getInventoryItemByProduct(productId)
                // The tax list loads in init on its own; updateUI matches the rate against it.
                if (taxRateList.isEmpty()) taxRateList = viewModel?.getTaxList()!!
                System.out.println("SOP Product : $product")
                System.out.println("SOP InventoryItem : $inventoryItem")
                updateUI(product, inventoryItem)
                // In edit mode save-and-new is hidden, so the edited record is never queued in
                // productList.
                btnSaveAndNew.visibility = View.GONE
                btnDelete.visibility = View.VISIBLE
                isEditItem = true
            }
        }else{
            btnDelete.visibility = View.GONE
        }

        registerEvents()
    }

    /**
     * btnSave is used only as the anchor view for hiding the keyboard.
     */
    override fun onDestroy() {
        super.onDestroy()
        KeyboardUtil.hideKeyboard(btnSave)
    }

    /**
     * The result carries productList and productIdList with RESULT_OK; with nothing queued, no
     * result is set here.
     */
    override fun onBackPressed() {
        if(productList.isNotEmpty()){
            val returnIntent = Intent()
            returnIntent.putExtra("PRODUCT_LIST", productList)
            returnIntent.putExtra("PRODUCT_ID_LIST", productIdList)
            setResult(RESULT_OK, returnIntent)
            finish();
        }else super.onBackPressed()
    }

    /**
     * Binds every lateinit view, so it has to run before registerEvents, updateUI or clearUI. It
     * also starts the tax list load.
     */
    private fun init() {
        txtProductName = findViewById(R.id.txtProductName)
        txtProductCode = findViewById(R.id.txtProductCode)
        txtHSNCode = findViewById(R.id.txtHSNCode)
        txtBrandName = findViewById(R.id.txtBrandName)
        txtManufacturer = findViewById(R.id.txtManufacturer)
        txtBatchNumber = findViewById(R.id.txtBatchNumber)
        txtSaleRate = findViewById(R.id.txtSaleRate)
        txtPurchaseRate = findViewById(R.id.txtPurchaseRate)
        txtMRP = findViewById(R.id.txtMRP)
        txtTaxRate = findViewById(R.id.txtTaxRate)
        txtShortName = findViewById(R.id.txtShortName)
        txtStock = findViewById(R.id.txtStock)
        rgTaxIncludeExclude = findViewById(R.id.rgTaxIncludeExclude)
        btnSaveAndNew = findViewById(R.id.btnSaveAndNew)
        btnDelete = findViewById(R.id.btnDelete)
        btnSave = findViewById(R.id.btnSave)
        // New items default to prices that include tax; clearUI restores the same default.
        rgTaxIncludeExclude.check(R.id.rbWithTaxes)

        // Both the input type and the raw input type are set, so the rate fields open a numeric
        // keyboard that allows decimals and a sign; FilterUtil.fractionalFilterText then limits
        // what may be entered.
        txtSaleRate.inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_CLASS_NUMBER
        txtSaleRate.setRawInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_CLASS_NUMBER)
        txtSaleRate.filters = arrayOf<InputFilter>(FilterUtil.fractionalFilterText)

        txtPurchaseRate.inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_CLASS_NUMBER
        txtPurchaseRate.setRawInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_CLASS_NUMBER)
        txtPurchaseRate.filters = arrayOf<InputFilter>(FilterUtil.fractionalFilterText)

        txtMRP.inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_CLASS_NUMBER
        txtMRP.setRawInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_CLASS_NUMBER)
        txtMRP.filters = arrayOf<InputFilter>(FilterUtil.fractionalFilterText)

        // Stock takes whole numbers only, through the digits filter.
        txtStock.inputType = InputType.TYPE_CLASS_NUMBER
        txtStock.setRawInputType(InputType.TYPE_CLASS_NUMBER)
        txtStock.filters = arrayOf<InputFilter>(FilterUtil.digitsFilterText)

        viewModel?.viewModelScope?.launch {
            taxRateList = viewModel?.getTaxList()!!
        }
    }

    private fun registerEvents() {
        // The adapter is rebuilt on every click from the current taxRateList, so rates that finish
        // loading after the first click appear on the next one. Setting keyListener to null stops
        // typing, so only a picked entry changes the text.
        txtTaxRate.setOnClickListener { view ->
            val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, taxRateList)
            txtTaxRate.setAdapter(adapter)
            txtTaxRate.showDropDown()
            txtTaxRate.keyListener = null
            KeyboardUtil.hideKeyboard(view)
        }
        // Typing cannot reach selectedTaxRate; only this pick sets it.
        txtTaxRate.setOnItemClickListener { adapterView, _, position, _ ->
            selectedTaxRate = adapterView.adapter.getItem(position) as TaxRate?
        }
        btnSaveAndNew.setOnClickListener {
            if(validate() && validateAmountFields()) {
                // The item is saved before the form is cleared. In add mode it is also queued in
                // productList, so onBackPressed hands the saved ids back to the caller.
                if(!isEditItem) productList.add(getBillingItem())
                lifecycleScope.launchWhenCreated { saveBillingItemAndClear() }
            }
        }
        btnSave.setOnClickListener {
            // The && stops validateAmountFields from parsing the fields unless validate has
            // accepted all of them.
            if(validate() && validateAmountFields()) lifecycleScope.launchWhenCreated {
                saveProductAndFinish()
            }
        }
        btnDelete.setOnClickListener {
            // The confirm action deletes in lifecycleScope; the cancel action is null.
            AlertUtil.showConfirmationDialog(this, getString(R.string.delete_product), getString(R.string.yes), getString(R.string.cancel), {
                lifecycleScope.launch {
                    deleteProductAndFinish()
                }
            } ,null)
        }
    }

    /**
     * An update returns how many rows it changed, and 0 means no row matched, so the product is
     * inserted and the new id is used. For example, a new item built with productId 0 updates
     * nothing, and insert returns an id such as 42. If the database or DAO is null, the result is
     * null rather than 0 and the existing productId is kept.
     */
    suspend fun productInsertUpdate(billingItem: BillingItem){
        val product = getProduct(billingItem)
        val iProduct = MainApplication.instance.database?.productDao()?.update(product)
        var productId = 0L
        productId = if(iProduct ==  0){
                MainApplication.instance.database?.productDao()?.insert(product)!!
            }else product.productId
        // The toast follows the same update result, so it reports an add only when an insert
        // happened.
        if(iProduct ==  0) Toast.makeText(this, getString(R.string.success_product_added), Toast.LENGTH_SHORT).show()
        else Toast.makeText(this, getString(R.string.success_product_updated), Toast.LENGTH_SHORT).show()
        // The inventory row is linked to the id just settled on, so this must come after the
        // product save.
        val inventoryItem = getInventoryItem(billingItem, productId)
        val iInventory = MainApplication.instance.database?.inventoryItemDao()?.update(inventoryItem)
        // Same update-then-insert rule as the product.
        val inventoryId = if(iInventory == 0){
             MainApplication.instance.database?.inventoryItemDao()?.insert(inventoryItem)!!
        }else inventoryItem.id
        productIdList.add(productId)

        // The settled ids are written back into both objects before they are sent to Firestore, so
        // the remote copies carry the row ids.
        product.productId = productId
        inventoryItem.id = inventoryId

        FirestoreUtil.saveObjectToFirestore("Product", product)
        FirestoreUtil.saveObjectToFirestore("InventoryItem", inventoryItem)


    }

    /**
     * A missing productId becomes 0, which in productInsertUpdate means the update changes no row
     * and the product is inserted.
     */
    private fun getProduct(billingItem: BillingItem): Product {
        val product = Product()
        product.productId = if(billingItem.productId != null) billingItem.productId!! else 0
        product.productName = billingItem.productName
        product.productCode = billingItem.productCode
        product.hsn_sac_code = billingItem.hsnCode
        product.brandName = billingItem.brandName
        product.shortName = billingItem.shortName
        product.productCategory = billingItem.productCategory
        product.manufacturer = billingItem.manufacturer
        return product
    }

    /**
     * The billing item's own productId wins; the passed productId is used only when the billing
     * item has none, as for a product just inserted.
     */
    private fun getInventoryItem(billingItem: BillingItem, productId:Long): InventoryItem {
        val inventoryItem = InventoryItem()
        inventoryItem.productId = if(billingItem.productId != null) billingItem.productId!! else productId
        // Without an inventoryId, the id keeps InventoryItem's default, and the update-then-insert
        // step in productInsertUpdate decides between the two.
        if(billingItem.inventoryId != null) inventoryItem.id = billingItem.inventoryId!!
        inventoryItem.purchasePrice = billingItem.purchasePrice
        inventoryItem.sellPrice = billingItem.sellPrice
        inventoryItem.sellPriceWithTax = billingItem.sellPriceWithTax
        inventoryItem.mrp = billingItem.mrp
        inventoryItem.taxIncluded = billingItem.taxIncluded
        inventoryItem.taxPercentage = billingItem.taxPercentage
        inventoryItem.taxAmount = billingItem.taxAmount
        inventoryItem.discountRate = billingItem.discountRate
        inventoryItem.discountAmount = billingItem.discountAmount
        inventoryItem.batchNumber = billingItem.batchNumber
        inventoryItem.openingStock = billingItem.openingStock
        return inventoryItem
    }

    /**
     * Reads the form into a BillingItem, copying ids from the loaded records so that edits target
     * the existing rows. Empty numeric fields become 0.0.
     */
    fun getBillingItem():BillingItem{
        val billingItem = BillingItem()
        product?.let { billingItem.productId = it.productId }
        inventoryItem?.let { billingItem.inventoryId = it.id }
        billingItem.productName = txtProductName.text.trim().toString()
        billingItem.productCode = txtProductCode.text.trim().toString()
        billingItem.brandName = txtBrandName.text.trim().toString()
        billingItem.hsnCode = txtHSNCode.text.trim().toString()
        billingItem.batchNumber = txtBatchNumber.text.trim().toString()
        billingItem.manufacturer = txtManufacturer.text.trim().toString()
        billingItem.shortName = txtShortName.text.trim().toString()
        if(selectedTaxRate != null){
            billingItem.taxPercentage = selectedTaxRate?.taxValue!!
        }else billingItem.taxPercentage = 0.0
        billingItem.sellPrice = if(!txtSaleRate.text.trim().isEmpty()) txtSaleRate.text.trim().toString().toDouble() else 0.0
        billingItem.purchasePrice = if(!txtPurchaseRate.text.trim().isEmpty()) txtPurchaseRate.text.trim().toString().toDouble() else 0.0
        billingItem.openingStock = if(!txtStock.text.trim().isEmpty()) txtStock.text.trim().toString().toDouble() else 0.0
        billingItem.taxIncluded = rgTaxIncludeExclude.checkedRadioButtonId == R.id.rbWithTaxes
        if(selectedTaxRate != null){
            billingItem.taxPercentage = selectedTaxRate?.taxValue!!
        }else billingItem.taxPercentage = 0.0

        // Included tax is extracted from the sale rate, excluded tax is added on top of it
        var price = billingItem.sellPrice
        var taxAmount = 0.0
        if(billingItem.taxPercentage > 0){
            if(billingItem.taxIncluded) {
                // Included example: a sale rate of 118 at 18% gives 118 - 118*100/118 = 18 of tax,
                // and the price stays 118. Excluded example: 100 at 18% gives 18 of tax and a
                // price of 118.
                taxAmount =
                    billingItem.sellPrice - (billingItem.sellPrice * 100 / (100 + billingItem.taxPercentage))
            }else{
                taxAmount = billingItem.sellPrice * billingItem.taxPercentage / 100
                price += taxAmount
            }
        }

        // Both figures are rounded through FormatUtil.decimalFormat and parsed back to Double.
        billingItem.sellPriceWithTax = FormatUtil.decimalFormat(price).toDouble()
        billingItem.taxAmount = FormatUtil.decimalFormat(taxAmount).toDouble()
        // When MRP is left empty it falls back to the price with tax.
        billingItem.mrp = if(!txtMRP.text.trim().isEmpty()) txtMRP.text.trim().toString().toDouble() else billingItem.sellPriceWithTax
        // The discount is measured against the sale rate before tax. For example, an MRP of 150
        // and a sale rate of 120 give 30, and a rate of 30*100/150 = 20.
        billingItem.discountAmount = billingItem.mrp - billingItem.sellPrice
        // When the discount is zero or negative, discountRate keeps BillingItem's default.
        if(billingItem.discountAmount > 0){
            billingItem.discountRate = (billingItem.discountAmount * 100) / billingItem.mrp
            billingItem.discountRate = FormatUtil.formatToDecimal(billingItem.discountRate,3).toDouble()
        }
        return billingItem
    }

    /**
     * Every field is checked without stopping at the first failure, so all errors show at once.
     * Each rate field rejects empty text, a lone "." and a value of zero, in that order.
     */
    private fun validate(): Boolean {
        var isValid = true
        if(txtProductName.text.toString().trim().isEmpty()){
            txtProductName.error = getString(R.string.error_empty_product_name)
            isValid = false
        }
        if(txtMRP.text.toString().trim().isEmpty()){
            txtMRP.error = getString(R.string.error_empty_mrp)
            isValid = false
        }else if(txtMRP.text.toString().trim().equals(".")){
            txtMRP.error = getString(R.string.error_invalid_mrp)
            isValid = false
        }else if(txtMRP.text.trim().toString().toDouble() == 0.0){
            txtMRP.error = getString(R.string.error_mrp_0)
            isValid = false
        }
        if(txtSaleRate.text.toString().trim().isEmpty()){
            txtSaleRate.error = getString(R.string.error_empty_rate)
            isValid = false
        }else if(txtSaleRate.text.toString().trim().equals(".")){
            txtSaleRate.error = getString(R.string.error_invalid_rate)
            isValid = false
        }else if(txtSaleRate.text.trim().toString().toDouble() == 0.0){
            txtSaleRate.error = getString(R.string.error_sell_rate_0)
            isValid = false
        }
        if(txtPurchaseRate.text.toString().trim().isEmpty()){
            txtPurchaseRate.error = getString(R.string.error_empty_rate)
            isValid = false
        }else if(txtPurchaseRate.text.toString().trim().equals(".")){
            txtPurchaseRate.error = getString(R.string.error_invalid_purchase_rate)
            isValid = false
        }else if(txtPurchaseRate.text.trim().toString().toDouble() == 0.0){
            txtPurchaseRate.error = getString(R.string.error_purchase_rate_0)
            isValid = false
        }
        return isValid
    }

    /**
     * Callers reach this only after validate has passed, so each field holds a parseable, non-zero
     * number. It requires sale rate ≤ MRP and purchase rate ≤ sale rate, and equal values pass;
     * for example, MRP 100, sale 100 and purchase 80 is accepted.
     */
    private fun validateAmountFields(): Boolean {
        var isValid = true
        val mrp = txtMRP.text.toString().toDouble()
        val sellRate = txtSaleRate.text.toString().toDouble()
        val purchaseRate = txtPurchaseRate.text.toString().toDouble()
        if(sellRate > mrp){
            txtSaleRate.error = getString(R.string.error_invalid_sell_rate)
            isValid = false
        }
        if(purchaseRate > sellRate){
            txtPurchaseRate.error = getString(R.string.error_invalid_purchase_rate_sale)
            isValid = false
        }
        return isValid
    }

    /**
     * Fills the form from the loaded records and retitles the screen for editing. Stock is shown
     * after conversion to Int, which drops any fraction.
     */
    private fun updateUI(product: Product?, inventoryItem: InventoryItem?) {
        setToolbarTitle(getString(R.string.edit_item))
        txtProductName.setText(product?.productName)
        txtProductCode.setText(product?.productCode)
        txtBrandName.setText(product?.brandName)
        txtHSNCode.setText(product?.hsn_sac_code)
        txtManufacturer.setText(product?.manufacturer)
        txtShortName.setText(product?.shortName)
        txtSaleRate.setText(inventoryItem?.sellPrice.toString())
        txtPurchaseRate.setText(inventoryItem?.purchasePrice.toString())
        txtTaxRate.setText(inventoryItem?.taxPercentage.toString())
        txtMRP.setText(inventoryItem?.mrp.toString())
        txtBatchNumber.setText(inventoryItem?.batchNumber)
        txtStock.setText(inventoryItem?.openingStock?.toInt().toString())
        // Matching uses exact Double equality. When no loaded rate has this value, selectedTaxRate
        // becomes null, and getBillingItem then uses 0% even though the field shows the stored
        // number.
        selectedTaxRate = taxRateList.firstOrNull{it.taxValue == inventoryItem?.taxPercentage}
        if(inventoryItem?.taxIncluded == true){
            rgTaxIncludeExclude.check(R.id.rbWithTaxes)
        }else rgTaxIncludeExclude.check(R.id.rbWithoutTaxes)

    }

    /**
     * Resets the fields, the tax choice and the tax radio to the add-mode defaults, then moves
     * focus to the name so that the next item can be typed straight away.
     */
    fun clearUI() {
        txtProductName.setText("")
        txtProductCode.setText("")
        txtBrandName.setText("")
        txtHSNCode.setText("")
        txtBatchNumber.setText("")
        txtManufacturer.setText("")
        txtSaleRate.setText("")
        txtPurchaseRate.setText("")
        txtMRP.setText("")
        txtShortName.setText("")
        txtTaxRate.setText("")
        txtMRP.setText("")
        txtStock.setText("")
        selectedTaxRate = null
        rgTaxIncludeExclude.check(R.id.rbWithTaxes)
        txtProductName.requestFocus()
    }

}
