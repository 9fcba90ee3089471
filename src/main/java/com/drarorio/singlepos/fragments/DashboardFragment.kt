/*
 * Shows a sales dashboard: six summary tiles and two charts filled from the app database. The
 * layout is inflated, the views are bound and every tile is set to zero. Then one coroutine reads
 * invoice totals, daily sales and top-selling items and passes them to the tile updaters, the bar
 * chart and the pie chart. Tile clicks open the sales, product or customer screens. The product,
 * customer and dues screens are started through a result launcher, and coming back from them
 * reloads all the values. init must run before registerEvents, because the listeners are attached
 * to the lateinit views that init assigns.
 */
package com.drarorio.singlepos.fragments

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.drarorio.singlepos.MainApplication
import com.drarorio.singlepos.R
import com.drarorio.singlepos.activities.CustomerListActivity
import com.drarorio.singlepos.activities.ProductListActivity
import com.drarorio.singlepos.activities.SalesOrderActivity
import com.drarorio.singlepos.constants.Constants
import com.drarorio.singlepos.constants.DisplayFormats
import com.drarorio.singlepos.database.model.BillingItem
import com.drarorio.singlepos.database.model.InventoryItem
import com.drarorio.singlepos.database.model.Product
import com.drarorio.singlepos.database.model.TopSellingProduct
import com.drarorio.singlepos.models.ChartData
import com.drarorio.singlepos.util.FormatUtil
import com.drarorio.singlepos.viewmodel.ProductViewModel
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

class DashboardFragment : Fragment() {

    /**
     * These views are assigned only in init; reading any of them before onViewCreated runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var lblSeeMoreSales: TextView
    private lateinit var todaySalesView: View
    private lateinit var weekSalesView: View
    private lateinit var monthSalesView: View
    private lateinit var totalProductsView: View
    private lateinit var totalCustomersView: View
    private lateinit var totalDueView: View
    private lateinit var barChartView: BarChart
    private lateinit var lineChartView: LineChart
    private lateinit var pieChartView: PieChart

    private var viewModel: ProductViewModel? = null
    /**
     * One launcher serves the products, customers and dues tiles; it stays null until
     * registerLaunchers runs, and the safe call means a launch before that does nothing.
     */
    private var customerListLauncher: ActivityResultLauncher<Intent>? = null

    private var product: Product? = null
    private var inventoryItem: InventoryItem? = null

    private var billingItem: BillingItem? = null
    private var billingItemList = arrayListOf<BillingItem>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_dashboard, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binding comes first, because registerEvents sets listeners on the views it assigns; the
        // launcher is registered here, before the fragment is started, as the Activity Result API
        // requires.
        init(view)
        registerEvents()
        registerLaunchers()
    }

    private fun registerEvents() {
        // Opens the sales list with no SALES_FILTER extra, unlike the three period tiles below.
        lblSeeMoreSales.setOnClickListener {
            val intent = Intent(requireContext(), SalesOrderActivity::class.java)
            startActivity(intent)
        }
        todaySalesView.setOnClickListener {
            val intent = Intent(requireContext(), SalesOrderActivity::class.java).also {
                // The filter travels as the enum constant's name string, so the receiving activity
                // must look it up in the same Constants.SalesFilter enum.
                it.putExtra("SALES_FILTER", Constants.SalesFilter.TODAY.name)
            }
            startActivity(intent)
        }
        weekSalesView.setOnClickListener {
            val intent = Intent(requireContext(), SalesOrderActivity::class.java).also {
                it.putExtra("SALES_FILTER", Constants.SalesFilter.WEEK.name)
            }
            startActivity(intent)
        }
        monthSalesView.setOnClickListener {
            val intent = Intent(requireContext(), SalesOrderActivity::class.java).also {
                it.putExtra("SALES_FILTER", Constants.SalesFilter.MONTH.name)
            }
            startActivity(intent)
        }
        totalProductsView.setOnClickListener {
            // The product list is started through the same launcher as the customer list, so the
            // totals refresh when it returns.
            val intent = Intent(requireContext(), ProductListActivity::class.java)
            customerListLauncher?.launch(intent)
        }
        totalCustomersView.setOnClickListener {
            val intent = Intent(requireContext(), CustomerListActivity::class.java)
            customerListLauncher?.launch(intent)
        }
        totalDueView.setOnClickListener {
            val intent = Intent(requireContext(), CustomerListActivity::class.java)
            // The same customer list is opened, with DUE_CUSTOMERS set to true to tell it apart
            // from the plain customers tile.
            intent.putExtra("DUE_CUSTOMERS", true)
            customerListLauncher?.launch(intent)
        }
    }

    private fun registerLaunchers() {
        customerListLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult? ->
                updateDashboardValues()
            }
    }

    private fun init(view: View) {
        lblSeeMoreSales = view.findViewById(R.id.lblSeeMoreSales)
        todaySalesView = view.findViewById(R.id.todaySalesView)
        weekSalesView = view.findViewById(R.id.weekSalesView)
        monthSalesView = view.findViewById(R.id.monthSalesView)
        totalProductsView = view.findViewById(R.id.totalProductsView)
        totalCustomersView = view.findViewById(R.id.totalCustomersView)
        totalDueView = view.findViewById(R.id.totalDuesView)
        barChartView = view.findViewById(R.id.barChartView)
        lineChartView = view.findViewById(R.id.lineChartView)
        pieChartView = view.findViewById(R.id.pieChartView)
        // Zero placeholders give each tile its icon and title at once, before the database query
        // in updateDashboardValues finishes.
        updateTodaySalesView(todaySalesView, 0.0)
        updateWeekSalesView(weekSalesView, 0.0)
        updateMonthSalesView(monthSalesView, 0.0)
        updateTotalProductsView(totalProductsView, 0)
        updateTotalCustomersView(totalCustomersView, 0)
        updateTotalDuesView(totalDueView, 0.0)

        updateDashboardValues()
    }

    private fun updateDashboardValues() {
        // The block runs in the fragment's lifecycleScope, so it is cancelled when the fragment is
        // destroyed; each call starts a fresh query rather than reusing earlier results.
        lifecycleScope.launchWhenCreated {
            // Today, 7 days back and 28 days back
            val calendar = Calendar.getInstance()
            val todayDate = calendar.time
            // The same Calendar is moved twice, so the second step lands 28 days back in total;
            // for example, from 30 March it goes to 23 March and then to 2 March, and each date
            // then goes through FormatUtil.getStartOfDay before the query.
            calendar.add(Calendar.DAY_OF_YEAR, -7)
            val weekStartDate = calendar.time
            calendar.add(Calendar.DAY_OF_YEAR, -21)
            val monthStartDate = calendar.time
            val dashboardValue = MainApplication.getInstance().database?.invoiceHeaderDao()
                ?.findDashboardValue(
                    FormatUtil.getStartOfDay(todayDate),
                    FormatUtil.getStartOfDay(weekStartDate),
                    FormatUtil.getStartOfDay(monthStartDate),
                )
            // If the database, the DAO or the returned row is null, every tile keeps its current
            // values, which are the zeros from init on the first load.
            dashboardValue?.let {
                updateTodaySalesView(todaySalesView, it.todaySales)
            }
            dashboardValue?.let {
                updateWeekSalesView(weekSalesView, it.weekSales)
            }
            dashboardValue?.let {
                updateMonthSalesView(monthSalesView, it.totalSales)
            }
            dashboardValue?.let {
                updateTotalProductsView(totalProductsView, it.totalProducts)
            }
            dashboardValue?.let {
                updateTotalCustomersView(totalCustomersView, it.totalCustomers)
            }
            dashboardValue?.let {
                updateTotalDuesView(totalDueView, it.totalDues)
            }

            val orderHeaderDao = MainApplication.getInstance().database?.orderHeaderDao()
            val totalSalesForDays = orderHeaderDao?.findTotalSalesForDays()
            if (!totalSalesForDays.isNullOrEmpty()) {
                val chartDataList = arrayListOf<ChartData>()
                // Null rows are dropped and the list is reversed, so the query's last row becomes
                // the leftmost bar.
                totalSalesForDays.filterNotNull().reversed().forEach {
                    val chartData = ChartData()
                    // When orderDate is null, the let yields null and toString() turns it into the
                    // literal label "null".
                    chartData.date = it.orderDate?.let { orderDate ->
                        FormatUtil.formatDate(
                            orderDate,
                            DisplayFormats.DATE_FORMAT_YYYY_MM_DD, DisplayFormats.DATE_FORMAT_DD_MM_YYYY
                        )
                    }.toString()
                    // The value is stored as text and parsed back with toFloat() in
                    // setUpBarChartData.
                    chartData.value = it.netSales.toString()
                    chartDataList.add(chartData)
                }
                setUpBarChartData(chartDataList)
            }

            // The limit of 5 matches the five pie colours defined in setUpPieChart.
            val topSellingItems =
                MainApplication.getInstance().database?.orderItemDao()?.findTopSellingItems(5)
            if (!topSellingItems.isNullOrEmpty()) {
                setUpPieChart(topSellingItems.filterNotNull())
            }
        }
    }

    private fun updateTodaySalesView(view: View, value: Double) {
        val imgIcon = view.findViewById<ImageView>(R.id.imgIcon)
        val titleText = view.findViewById<TextView>(R.id.txtTitle)
        val valueText = view.findViewById<TextView>(R.id.txtValue)
        val lblRupeeSign = view.findViewById<TextView>(R.id.lblRupeeSign)
        // The symbol comes from preferences on each call, so a change to CURRENCY_SYMBOL shows up
        // on the next refresh.
        val currency =
            MainApplication.getInstance().preferenceUtil.getString("CURRENCY_SYMBOL")
        lblRupeeSign.text = currency
        imgIcon.setImageResource(R.drawable.ic_sales_today)
        titleText.text = getString(R.string.today_sales)
        valueText.text = FormatUtil.formatToTwoDecimal(value)
    }

    private fun updateWeekSalesView(view: View, value: Double) {
        val imgIcon = view.findViewById<ImageView>(R.id.imgIcon)
        val titleText = view.findViewById<TextView>(R.id.txtTitle)
        val valueText = view.findViewById<TextView>(R.id.txtValue)
        val lblRupeeSign = view.findViewById<TextView>(R.id.lblRupeeSign)
        val currency =
            MainApplication.getInstance().preferenceUtil.getString("CURRENCY_SYMBOL")
        lblRupeeSign.text = currency
        imgIcon.setImageResource(R.drawable.ic_sales_week)
        titleText.text = getString(R.string.week_sales)
        valueText.text = FormatUtil.formatToTwoDecimal(value)
    }

    private fun updateMonthSalesView(view: View, value: Double) {
        val imgIcon = view.findViewById<ImageView>(R.id.imgIcon)
        val titleText = view.findViewById<TextView>(R.id.txtTitle)
        val valueText = view.findViewById<TextView>(R.id.txtValue)
        val lblRupeeSign = view.findViewById<TextView>(R.id.lblRupeeSign)
        val currency =
            MainApplication.getInstance().preferenceUtil.getString("CURRENCY_SYMBOL")
        lblRupeeSign.text = currency
        imgIcon.setImageResource(R.drawable.ic_sales_month)
        titleText.text = getString(R.string.month_sales)
        valueText.text = FormatUtil.formatToTwoDecimal(value)
    }

    private fun updateTotalProductsView(view: View, value: Int) {
        val imgIcon = view.findViewById<ImageView>(R.id.imgIcon)
        val lblRupeeSign = view.findViewById<TextView>(R.id.lblRupeeSign)
        val titleText = view.findViewById<TextView>(R.id.txtTitle)
        val valueText = view.findViewById<TextView>(R.id.txtValue)
        // Count tiles hide the currency label, since their values are plain integers.
        lblRupeeSign.visibility = View.GONE
        imgIcon.setImageResource(R.drawable.ic_product)
        titleText.text = getString(R.string.total_products)
        valueText.text = value.toString()
    }

    private fun updateTotalCustomersView(view: View, value: Int) {
        val imgIcon = view.findViewById<ImageView>(R.id.imgIcon)
        val lblRupeeSign = view.findViewById<TextView>(R.id.lblRupeeSign)
        val titleText = view.findViewById<TextView>(R.id.txtTitle)
        val valueText = view.findViewById<TextView>(R.id.txtValue)
        lblRupeeSign.visibility = View.GONE
        imgIcon.setImageResource(R.drawable.ic_customers)
        titleText.text = getString(R.string.total_customers)
        valueText.text = value.toString()
    }

    private fun updateTotalDuesView(view: View, value: Double) {
        val imgIcon = view.findViewById<ImageView>(R.id.imgIcon)
        val lblRupeeSign = view.findViewById<TextView>(R.id.lblRupeeSign)
        val titleText = view.findViewById<TextView>(R.id.txtTitle)
        val valueText = view.findViewById<TextView>(R.id.txtValue)
        // The separate label is hidden here; instead, the symbol is placed inside the value text
        // below.
        lblRupeeSign.visibility = View.GONE
        val currency =
            MainApplication.getInstance().preferenceUtil.getString("CURRENCY_SYMBOL")
        imgIcon.setImageResource(R.drawable.ic_dues)
        titleText.text = getString(R.string.total_dues)
        valueText.text = "$currency ${FormatUtil.formatToTwoDecimal(value)}"
        // The value turns red only when it is strictly below zero; zero and positive dues use
        // black60.
        valueText.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (value < 0.0) R.color.red else R.color.black60
            )
        )
    }

    /**
     * Builds a line chart from the same ChartData shape as the bar chart, with each item's list
     * index as its x value and its date as the axis label.
     */
    private fun setUpChartData(chartDataList: List<ChartData>) {
        var values = arrayListOf<Entry>()
        var labels = arrayListOf<String>()
        var count = chartDataList.size
        for (index in 0 until count) {
            // Each value string is parsed with toFloat(), so a non-numeric value throws
            // NumberFormatException.
            values.add(Entry(index.toFloat(), chartDataList.get(index).value.toFloat()))
            labels.add(chartDataList.get(index).date)
        }
        var lineDataSet = LineDataSet(values, "DataSet 1")
        lineDataSet.setColor(ContextCompat.getColor(requireContext(), R.color.greenColor))
        lineDataSet.setDrawIcons(false)
        lineDataSet.lineWidth = 2f
        lineDataSet.formLineWidth = 1f
        lineDataSet.formSize = 15f
        lineDataSet.valueTextSize = 9f
        lineDataSet.setDrawFilled(false)
        lineDataSet.setDrawValues(false)

        var dataSets = arrayListOf<ILineDataSet>()
        dataSets.add(lineDataSet)
        val lineData = LineData(dataSets)

        lineChartView.xAxis.position = XAxis.XAxisPosition.BOTTOM
        lineChartView.xAxis.labelRotationAngle = -90f
        lineChartView.axisRight.isEnabled = false
        lineChartView.legend.isEnabled = false
        lineChartView.description.isEnabled = false
        // IndexAxisValueFormatter maps x positions 0, 1, 2… to labels[0], labels[1], labels[2]…;
        // granularity 1 keeps fractional positions from repeating a label.
        lineChartView.xAxis.valueFormatter = IndexAxisValueFormatter(labels)
        lineChartView.xAxis.labelCount = 5
        lineChartView.xAxis.granularity = 1f
        lineChartView.xAxis.labelRotationAngle = 0f
        lineChartView.setData(lineData)
        lineChartView.invalidate()
    }

    private fun setUpBarChartData(chartDataList: List<ChartData>) {
        var values = arrayListOf<BarEntry>()
        var labels = arrayListOf<String>()
        var count = chartDataList.size
        for (index in 0 until count) {
            // Each x value is the item's index, which keeps every bar lined up with labels[index]
            // in the formatter set below.
            values.add(BarEntry(index.toFloat(), chartDataList.get(index).value.toFloat()))
            labels.add(chartDataList.get(index).date)
        }

        var dataSet = BarDataSet(values, "")
        dataSet.color = ContextCompat.getColor(requireContext(), R.color.bar_color)
        val barData = BarData(dataSet)
        // The width is measured in x-axis units; with bars one unit apart, 0.5 leaves a gap as
        // wide as each bar.
        barData.barWidth = 0.5f
        barChartView.setData(barData)
        barChartView.axisRight.setDrawLabels(false)
        barChartView.description.isEnabled = false
        barChartView.xAxis.position = XAxis.XAxisPosition.BOTTOM
        // Asking for as many labels as bars aims to give each bar its own date label.
        barChartView.xAxis.labelCount = labels.size
        barChartView.xAxis.valueFormatter = IndexAxisValueFormatter(labels)
        barChartView.invalidate()
    }

    private fun setUpPieChart(topSalesProductList: List<TopSellingProduct>) {
        val pieEntries: ArrayList<PieEntry> = ArrayList()

        // Entries are keyed by product name, so two rows with the same name merge and the later
        // quantity wins. HashMap iteration order is unrelated to the query order, so the slices do
        // not follow the sales ranking.
        val quantityByName = HashMap<String, Any>()

        for (product in topSalesProductList)
            quantityByName[product.productName] = product.quantity

        // If there are more entries than these five colours, PieDataSet cycles through them again.
        val colors = ArrayList<Int>()
        colors.add(ContextCompat.getColor(requireContext(), R.color.pie_color_1))
        colors.add(ContextCompat.getColor(requireContext(), R.color.pie_color_2))
        colors.add(ContextCompat.getColor(requireContext(), R.color.pie_color_3))
        colors.add(ContextCompat.getColor(requireContext(), R.color.pie_color_4))
        colors.add(ContextCompat.getColor(requireContext(), R.color.pie_color_5))

        for (key in quantityByName.keys) {
            // The stored value is cast to Number; a quantity of any other type would throw
            // ClassCastException here.
            pieEntries.add(PieEntry((quantityByName[key]!! as Number).toDouble().toFloat(), key))
        }

        val pieDataSet = PieDataSet(pieEntries, "")
        pieDataSet.valueTextSize = 12f
        pieDataSet.setColors(colors)

        val pieData = PieData(pieDataSet)
        pieData.setDrawValues(true)
        pieData.setValueTextColor(ContextCompat.getColor(requireContext(), R.color.white))

        pieChartView.legend.verticalAlignment = Legend.LegendVerticalAlignment.CENTER
        pieChartView.legend.horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
        pieChartView.legend.orientation = Legend.LegendOrientation.VERTICAL
        // Resources.getFont needs API 26, so older devices keep the legend's default typeface.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            pieChartView.legend.typeface = resources.getFont(R.font.sofia_pro_medium)
        pieChartView.legend.formSize = 16f
        // Slice labels are turned off, so product names appear only in the legend, and the slices
        // show just their values.
        pieChartView.setDrawEntryLabels(false)
        pieChartView.description.isEnabled = false
        pieChartView.isDrawHoleEnabled = true
        pieChartView.data = pieData
        pieChartView.invalidate()
    }

    /**
     * Treats the timestamp as seconds since the epoch and formats it as dd-MM-yyyy in the device's
     * default time zone; for example, 86400 becomes 02-01-1970 in UTC.
     */
    fun getDate(timestamp: Long): String {
        val calendar = Calendar.getInstance(Locale.ENGLISH)
        calendar.timeInMillis = timestamp * 1000L
        val date = DateFormat.format("dd-MM-yyyy", calendar).toString()
        return date
    }

    companion object {
        const val TAG: String = "DashboardFragment"

        /**
         * Creates the fragment with an empty arguments Bundle.
         */
        fun newInstance(billingItem: BillingItem? = null) =
            DashboardFragment().apply {
                arguments = Bundle()
            }
    }
}
