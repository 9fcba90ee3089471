/*
 * Shows the saved products in a list, filters it as the user types in a search box, and opens
 * AddProductActivity to add a product or edit a tapped one. onCreate gets the ViewModel and
 * registers the activity-result callback. onViewCreated then binds the views, attaches an adapter
 * to productItemList and starts the first load. Full loads and searches both refill that one
 * shared list in place and then notify the adapter. The result callback either reloads the list or
 * removes a deleted product locally.
 */
package com.drarorio.singlepos.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarorio.singlepos.MainApplication
import com.drarorio.singlepos.R
import com.drarorio.singlepos.activities.AddProductActivity
import com.drarorio.singlepos.adapter.ProductListAdapter
import com.drarorio.singlepos.controls.EmptyView
import com.drarorio.singlepos.database.model.BillingItem
import com.drarorio.singlepos.database.model.InventoryItem
import com.drarorio.singlepos.database.model.Product
import com.drarorio.singlepos.database.model.ProductInventoryItem
import com.drarorio.singlepos.listeners.RecyclerItemClickListener
import com.drarorio.singlepos.util.KeyboardUtil
import com.drarorio.singlepos.viewmodel.ProductViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Bundle keys that newInstance writes and onCreate reads back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ProductListFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null

    private lateinit var searchView: SearchView
    private lateinit var emptyView: EmptyView
    /**
     * Wraps productItemList itself, so the list must be changed in place; assigning a new list
     * would leave the adapter showing the old one.
     */
    var productListAdapter: ProductListAdapter? = null

    private var viewModel: ProductViewModel? = null
    private var addProductLauncher: ActivityResultLauncher<Intent>? = null
    /** The load or search that fills the list; a newer one cancels it, so the last query wins. */
    private var loadJob: Job? = null
    /**
     * Shared by the adapter, the loaders and the click handler, which indexes into it by adapter
     * position.
     */
    var productItemList = ArrayList<ProductInventoryItem>()
    private var rvProductList: RecyclerView? = null
    private var btnAddNewProduct: Button? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        // Keyed to this fragment's ViewModelStore, so the same instance comes back while the
        // fragment stays alive.
        viewModel = ViewModelProvider(this)[ProductViewModel::class.java]
        // Reloads the list after products were added, or drops a product that was deleted
        addProductLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            searchView.setQuery("", false)
            // The search box is cleared for every result, even a cancelled one, but only RESULT_OK
            // goes on to change the list.
            if (result.resultCode == Activity.RESULT_OK) {
                val intent: Intent? = result.data
                if (intent?.hasExtra("PRODUCT_ID_LIST") == true) {
                    val productIdList =
                        intent.getSerializableExtra("PRODUCT_ID_LIST") as ArrayList<Long>
                    // An empty id list means nothing was saved, so no reload is done.
                    // getAllProducts starts its own job, so this outer launch only wraps that
                    // call.
                    if (productIdList.isNotEmpty()) {
                        viewModel?.viewModelScope?.launch {
                            getAllProducts()
                        }
                    }
                } else if (intent?.hasExtra("PRODUCT_DELETED") == true) {
                    if (intent.hasExtra("PRODUCT_ID")) {
                        // Only the local copy is changed: the product is dropped from the shared
                        // list and the adapter redrawn, with no reload from the ViewModel.
                        val productItem =
                            productItemList.find { it.productId == intent.getLongExtra(
                                "PRODUCT_ID", 0
                            ) }
                        if (productItem != null) {
                            productItemList.remove(productItem)
                            productListAdapter?.notifyDataSetChanged()
                        }
                    }
                }
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout must contain searchView, rvProductList, btnAddProduct and emptyView, which
        // onViewCreated looks up.
        return inflater.inflate(R.layout.fragment_product_list, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        searchView = view.findViewById(R.id.searchView)
        rvProductList = view.findViewById(R.id.rvProductList)
        btnAddNewProduct = view.findViewById(R.id.btnAddProduct)
        emptyView = view.findViewById(R.id.emptyView)

        emptyView.setImageResourceId(R.drawable.ic_placeholder_no_data)
        emptyView.setMessage(getString(R.string.no_products))

        rvProductList?.layoutManager = LinearLayoutManager(requireContext())
        rvProductList?.addItemDecoration(
            DividerItemDecoration(
                requireContext(),
                DividerItemDecoration.VERTICAL
            )
        )
        // Given the same list instance that the loaders fill, so notifyDataSetChanged is enough to
        // show new contents.
        productListAdapter = ProductListAdapter(productItemList)
        rvProductList?.adapter = productListAdapter

        // Runs only after the adapter is attached, so the first notify reaches it.
        getAllProducts()

        registerEvents()
    }

    /**
     * Replaces the list contents with ViewModel.getAllProducts() inside a coroutine stored in
     * loadJob. It then shows emptyView only when no products came back; a null result leaves the
     * list empty, so emptyView is shown.
     */
    fun getAllProducts() {
        loadJob?.cancel()
        loadJob = viewModel?.viewModelScope?.launch {
            val productItems: List<ProductInventoryItem>? = viewModel?.getAllProducts()
            println("SOP Product List : ${productItems?.size}")
            productItemList.clear()
            productItems?.let {
                productItemList.addAll(it)
            }
            productListAdapter?.notifyDataSetChanged()
            if (productItemList.isEmpty().not()) {
                emptyView.visibility = View.GONE
            } else {
                emptyView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Wires the add button, row taps, the search listeners and the search box styling; needs the
     * views bound in onViewCreated first.
     */
    private fun registerEvents() {
        btnAddNewProduct?.setOnClickListener {
            val intent = Intent(requireContext(), AddProductActivity::class.java)
            addProductLauncher?.launch(intent)
        }

        rvProductList?.addOnItemTouchListener(
            RecyclerItemClickListener(
                requireContext(),
                object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(position: Int) {
                        // position is used directly as an index into productItemList, so the list
                        // and the adapter must stay in step.
                        KeyboardUtil.hideKeyboard(rvProductList!!)
                        val selectedProductId = productItemList[position].productId
                        val intent = Intent(requireContext(), AddProductActivity::class.java)
                        // The add button launches the same activity without this extra; only a row
                        // tap sends PRODUCT_ID.
                        intent.putExtra("PRODUCT_ID", selectedProductId)
                        addProductLauncher?.launch(intent)
                    }
                })
        )

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Submitting and typing both run the same search, so the list is filtered on every
            // keystroke.
            override fun onQueryTextSubmit(query: String?): Boolean {
                searchProduct(query)
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                searchProduct(newText)
                return true
            }
        })

        // These are the ids appcompat's SearchView gives its inner icon, close button and text
        // field, used here to restyle them.
        val searchIcon = searchView.findViewById<ImageView>(androidx.appcompat.R.id.search_mag_icon)
        val closeBtn = searchView.findViewById<ImageView>(androidx.appcompat.R.id.search_close_btn)
        val searchText =
            searchView.findViewById<TextView>(androidx.appcompat.R.id.search_src_text)
        searchIcon.setImageResource(R.drawable.ic_search)
        // SRC_IN keeps the icon's shape but draws it entirely in the tint colour.
        closeBtn.setColorFilter(
            ContextCompat.getColor(requireContext(), R.color.black60),
            PorterDuff.Mode.SRC_IN
        )
        searchText.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.transparent))
        searchText.setHintTextColor(ContextCompat.getColor(requireContext(), R.color.black30))
        searchText.setTextColor(ContextCompat.getColor(requireContext(), R.color.black60))
        searchText.typeface = ResourcesCompat.getFont(requireContext(), R.font.sofia_pro_medium)

        // Replaces the default close action. Clearing the text fires onQueryTextChange with an
        // empty string, and searchProduct then reloads the full list.
        closeBtn.setOnClickListener {
            KeyboardUtil.hideKeyboard(closeBtn)
            searchText.text = ""
        }
    }

    /**
     * Builds one Product per billing item by copying the product fields; a null productId becomes
     * 0. For example, two billing items with productIds 7 and null give Products with ids 7 and 0.
     */
    private fun getProductList(billingItems: List<BillingItem>): List<Product> {
        val productItems = ArrayList<Product>()
        for (billingItem in billingItems) {
            val product = Product()
            product.productId = billingItem.productId ?: 0
            product.productName = billingItem.productName
            product.productCode = billingItem.productCode
            product.hsn_sac_code = billingItem.hsnCode
            product.brandName = billingItem.brandName
            product.shortName = billingItem.shortName
            product.productCategory = billingItem.productCategory
            product.manufacturer = billingItem.manufacturer
            productItems.add(product)
        }
        return productItems
    }

    /**
     * Builds one InventoryItem per billing item. productIds must be non-null, with one entry at
     * the same index for each billing item. For example, productIds [-1, 42] with billing
     * productIds [7, 9] give inventory productIds 7 and 42.
     */
    private fun getInventoryItemList(
        billingItems: List<BillingItem>,
        productIds: List<Long>?
    ): List<InventoryItem> {
        val inventoryItems = ArrayList<InventoryItem>()
        for (i in billingItems.indices) {
            val billingItem = billingItems[i]
            val inventoryItem = InventoryItem()
            // A product id of -1 means the billing item's own product id is used
            if (productIds != null && productIds[i].toInt() == -1) {
                inventoryItem.productId = billingItem.productId!!
            } else {
                inventoryItem.productId = productIds?.get(i)!!
            }
            // A null inventoryId leaves InventoryItem's default id unchanged.
            if (billingItem.inventoryId != null) {
                inventoryItem.id = billingItem.inventoryId!!
            }
            inventoryItem.purchasePrice = billingItem.purchasePrice
            inventoryItem.sellPrice = billingItem.sellPrice
            inventoryItem.mrp = billingItem.mrp
            inventoryItem.taxIncluded = billingItem.taxIncluded
            inventoryItem.taxPercentage = billingItem.taxPercentage
            inventoryItem.discountAmount = billingItem.discountAmount
            inventoryItem.batchNumber = billingItem.batchNumber
            inventoryItem.openingStock = billingItem.openingStock
            inventoryItems.add(inventoryItem)
        }
        return inventoryItems
    }

    /**
     * A null or empty query falls back to the full load; any other text is passed to the DAO's
     * findProduct.
     */
    private fun searchProduct(productNameStartsWithQuery: String?) {
        if (productNameStartsWithQuery.isNullOrEmpty()) {
            getAllProducts()
        } else {
            loadJob?.cancel()
            // Runs in the fragment's lifecycleScope rather than the ViewModel's. It still goes
            // through loadJob, so a full load and a search cancel each other. Unlike
            // getAllProducts, it does not show or hide emptyView.
            loadJob = lifecycleScope.launchWhenCreated {
                val productItems =
                    MainApplication.instance.database?.productDao()
                        ?.findProduct(productNameStartsWithQuery)
                productItemList.clear()
                productItems?.let {
                    productItemList.addAll(it)
                }
                productListAdapter?.notifyDataSetChanged()
            }
        }
    }


    /**
     * Puts both strings into the arguments Bundle, which onCreate copies into param1 and param2.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ProductListFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
