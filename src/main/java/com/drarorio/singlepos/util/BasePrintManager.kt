/*
 * Formats tax invoices and payment receipts as text plus printer control bytes and writes them to
 * an OutputStream. Construction reads the print preferences once: copy count, trailing feed lines,
 * the HSN and notes flags, and the note text. setPrinterSize sets the shared column width
 * MAX_LENGTH, which the stroke lines, the item caption and the PrintUtil formatters all use.
 * printBill and printReceipt each build their header strings once, then for every copy write a
 * reset, alignment and size commands and text blocks in a fixed order, then feed and cut. Both
 * close the stream at the end, so each call needs a fresh stream.
 */
package com.drarorio.singlepos.util

import android.content.Context
import com.drarorio.singlepos.MainApplication
import com.drarorio.singlepos.R
import com.drarorio.singlepos.constants.Constants
import com.drarorio.singlepos.database.model.Business
import com.drarorio.singlepos.database.model.InvoiceItem
import com.drarorio.singlepos.database.model.Party
import java.io.OutputStream
import java.nio.charset.Charset
import java.util.Locale

/**
 * Subclasses reuse the protected command arrays and helpers. The per-instance preference values
 * are fixed when the object is built, so a changed setting only takes effect on a new instance.
 */
open class BasePrintManager(private val context: Context) {

    protected val SMALL_SIZE = byteArrayOf()
    protected val NORMAL_SIZE = byteArrayOf()
    protected val BOLD_SIZE = byteArrayOf()
    protected val MEDIUM_SIZE = byteArrayOf()
    protected val LARGE_SIZE = byteArrayOf()

    // ESC a n: text alignment (0 = left, 1 = center, 2 = right)
    protected val ESC_ALIGN_LEFT = byteArrayOf(0x1B, 'a'.code.toByte(), 0x00)
    protected val ESC_ALIGN_RIGHT = byteArrayOf(0x1B, 'a'.code.toByte(), 0x02)

    protected val ESC_ALIGN_CENTER = byteArrayOf(0x1B, 'a'.code.toByte(), 0x01)

    /**
     * ESC @ is written at the start of every copy, so formatting left over from an earlier job or
     * copy does not carry into the next one.
     */
    protected val INIT = byteArrayOf(0x1B, 0x40)
    protected val CUT_PAPER = byteArrayOf()
    protected val FEED_LINE = byteArrayOf()

    companion object {
        // This lives in the companion, so it is shared by every instance: a setPrinterSize call on
        // one manager changes the width used by all of them.
        var MAX_LENGTH = 62

        // Builds a row of MAX_LENGTH dashes plus a newline, for example 62 dashes and a newline
        // (63 characters) on the three-inch width.
        protected fun getStrokeLine(): String {
            val s = StringBuilder()
            for (i in 0 until MAX_LENGTH) {
                s.append("-")
            }
            s.append("\n")
            return s.toString()
        }

        protected fun getBillCaption(): String {
            // The item column width is MAX_LENGTH minus 35, because the four other columns (6, 5,
            // 6 and 10 wide) and their four two-space gaps take 35 characters. At 62 this gives 27
            // + 35 = 62, and at 42 it gives 7 + 35 = 42, so the caption fills exactly one line.
            val strFormat =
                ("%1$-" + (MAX_LENGTH - 27 - 8) + "" +
                        "s  %2$6s  %3$5s  %4$6s  %5$10s")

            val itemColumnName = String.format(strFormat, "ITEM", "QTY", "RATE", "DISC", "AMOUNT")
            return "$itemColumnName\n"
        }
    }

    private var PRINTER_SIZE: Constants.PrinterSize = Constants.PrinterSize.THREE_INCH
    private var linesAtPrintEnd = 1
    private var numberOfCopies = 1
    /**
     * These flags are read once, when the instance is created.
     */
    private var isPrintHSN = MainApplication.getInstance().preferenceUtil.getBoolean("PRINT_HSN", false)
    private var isPrintNotes = MainApplication.getInstance().preferenceUtil.getBoolean("PRINT_NOTES", false)

    init {
        // These assignments overwrite the property initializers above. When the preferences are
        // not set, the defaults are 5 feed lines and 1 copy.
        linesAtPrintEnd = MainApplication.getInstance().preferenceUtil.getInt("LINES_AT_PRINT_END", 5)!!
        numberOfCopies = MainApplication.getInstance().preferenceUtil.getInt("PRINT_COPY", 1)!!
    }

    /**
     * Property initializers and init blocks run in declaration order, so the block below sees the
     * raw preference value. It then replaces the value with the localized note label, the text and
     * a trailing newline, but only when the text is non-empty.
     */
    private var notes: String? = MainApplication.getInstance().preferenceUtil.getString("NOTES")
    init {
        if(!notes.isNullOrEmpty()) notes = "${context.getString(R.string.note_col)} $notes\n"
    }

    fun setPrinterSize(printerSize: Constants.PrinterSize) {
        PRINTER_SIZE = printerSize
        // Any size other than THREE_INCH gives 42 columns. Call this before printing, because
        // every layout helper reads MAX_LENGTH when it runs.
        MAX_LENGTH = if (printerSize == Constants.PrinterSize.THREE_INCH) 62 else 42
    }

    private fun getStoreName(): String {
        return "ABC Store"
    }

    protected fun getStoreDetails(): String {
        val s = StringBuilder()
        s.append("STORE DETAIL")

        return s.toString()
    }

    protected fun getInvoiceTitle(): String {
        // This uppercases with the device locale, whereas printBill calls uppercase() without a
        // locale argument, which in Kotlin uses a locale-invariant mapping.
        val invoiceTitle = context.getString(R.string.tax_invoice).uppercase(Locale.getDefault())
        return StringBuilder().append("").append(invoiceTitle).append("").toString().trimIndent()
    }

    /**
     * Returns two lines, each in the form "label - value" and ending in a newline, which are
     * printed left-aligned under the title.
     */
    private fun getInvoiceHeader(invoiceNumber: String, invoiceDate: String): String {

        val invoiceNoLine = "${context.getString(R.string.invoice_no)} - $invoiceNumber"
        val dateLine = "${context.getString(R.string.date)} - $invoiceDate"

        val invoiceNoLength = invoiceNoLine.length
        val dateLength = dateLine.length

        return "$invoiceNoLine\n" +
                "$dateLine\n"
    }

    private fun getReceiptHeader(receiptNumber: String, receiptDate: String): String {

        val invoiceNoLine = "${context.getString(R.string.receipt_no)} - $receiptNumber"
        val dateLine = "${context.getString(R.string.date)} - $receiptDate"

        val invoiceNoLength = invoiceNoLine.length
        val dateLength = dateLine.length

        return "$invoiceNoLine\n" +
                "$dateLine\n"
    }


    /**
     * Returns a name line and a mobile-number line, each ending in a newline.
     */
    private fun getCustomerInfo(customerBody: Party):String{
        val partyName = "${context.getString(R.string.customer_name)} : ${customerBody.partyName}"
        val phoneNo = "${context.getString(R.string.mobile_number)} : ${customerBody.mobileNumber}"

        return "$partyName\n" +
                "$phoneNo\n"

    }

    protected fun getFooterGreetings(): String {
        return context.getString(R.string.thanks_visit_again)
    }

    /**
     * ISO-8859-1 maps each character to exactly one byte, which matches how the text is counted
     * against the column width. Characters outside that set are replaced by the encoder's
     * substitute byte. The UTF-8 branch runs only if the charset lookup throws.
     */
    protected fun getBytesFromString(value: String): ByteArray {
        var bytes = ByteArray(0)
        try {
            val myCharset = Charset.forName("ISO-8859-1")
            bytes = value.toByteArray(myCharset)
        } catch (ignore: java.lang.Exception) {
            bytes = value.toByteArray(Charsets.UTF_8)
        }

        return bytes

    }

    // GS k: barcode header followed by the data length and the data
    protected fun getBarCodeData(invoiceNumber: String): ByteArray {
        // The barcode data is encoded as UTF-8 and counted in bytes, not characters.
        val data = invoiceNumber.toByteArray(Charsets.UTF_8)
        // The data length is sent as a single byte, so it can only describe payloads of up to 255
        // bytes.
        val header = byteArrayOf(0x1D, 0x6B, 0x49, data.size.toByte())

        val result = ByteArray(header.size + data.size)

        // This copies the header first and then the data right behind it, so the printer reads the
        // length before the data bytes.
        System.arraycopy(header, 0, result, 0, header.size)
        System.arraycopy(data, 0, result, header.size, data.size)

        return result
    }

    // GS ( k: stores the QR code data; the length is sent as low/high bytes
    protected fun getQRCodeData(qrCodeValue: String): ArrayList<ByteArray> {
        // The count covers the value plus the three bytes that follow the two length bytes in the
        // header. For a 3-character value, cnt = 6, sent as low 6 and high 0. For 300 characters,
        // cnt = 303, sent as low 47 and high 1.
        val cnt = qrCodeValue.length + 3
        val header = byteArrayOf(0x1D, 0x28, 0x6B, (cnt % 256).toByte(), (cnt / 256).toByte(), 0x31, 0x50, 0x30)

        // The caller is expected to write the arrays in list order, so the header comes before the
        // data it sizes.
        val byteList = ArrayList<ByteArray>()
        byteList.add(byteArrayOf())
        byteList.add(byteArrayOf())
        byteList.add(byteArrayOf())
        byteList.add(header)
        byteList.add(qrCodeValue.toByteArray(Charsets.UTF_8))
        byteList.add(byteArrayOf())

        return byteList
    }

    protected fun getAmountSummary(totalAmount: Double, dueAmount: Double, receivedAmount: Double): String {
        val amountSummary = StringBuilder()
        amountSummary.append("")
        amountSummary.append("")
        return amountSummary.toString().trimIndent()
    }

    fun printBill(
        outputStream: OutputStream,
        business: Business,
        customer: Party,
        itemList: List<InvoiceItem>,
        invoiceSequence: String,
        invoiceDate: String,
        netAmount: Double,
        dueAmount: Double,
        receivedAmount: Double,
        printCompletedListener: PrintManagerUtil.IPrintCompletedListener?
    ) {
        try {

            // These strings are built once before the copy loop and reused unchanged for every
            // copy.
            var storeName = "${business.businessName}\n"
            var storeAddress = "${business.businessAddress}\n"
            var storeMobile = "${business.mobileNumber}\n"
            val invoiceTitle = "${context.getString(R.string.tax_invoice).uppercase()}\n"
            val customerInfo = "${context.getString(R.string.customer_info)}\n"
            val customerDetails = getCustomerInfo(customer)

            // The state becomes an extra address line only when it is non-null. The GST line is
            // added under the mobile number only when the GST number is non-empty.
            business.businessState?.let { storeAddress += "${it}\n" }
            if (!business.gstNumber.isNullOrEmpty()) storeMobile += "${context.getString(R.string.gst)} - ${business.gstNumber}\n"

            // Each pass prints one full copy, from the reset to the paper cut.
            for(copy in 0 until numberOfCopies) {
                outputStream.flush()

                // Alignment and size commands stay in effect until they are changed, so each block
                // below sets the alignment it needs before its text is written.
                outputStream.write(INIT)
                outputStream.write(BOLD_SIZE)
                outputStream.write(ESC_ALIGN_CENTER)
                outputStream.write(getBytesFromString(storeName))

                outputStream.write(NORMAL_SIZE)
                outputStream.write(getBytesFromString(storeAddress))

                outputStream.write(getBytesFromString(storeMobile))
                outputStream.write(getBytesFromString(getStrokeLine()))

                outputStream.write(BOLD_SIZE)
                outputStream.write(getBytesFromString(invoiceTitle))
                outputStream.write(NORMAL_SIZE)

                outputStream.write(getBytesFromString(getStrokeLine()))

                outputStream.write(ESC_ALIGN_LEFT)
                outputStream.write(getBytesFromString(getInvoiceHeader(invoiceSequence, invoiceDate)))

                outputStream.write(ESC_ALIGN_CENTER)
                outputStream.write(getBytesFromString(getStrokeLine()))
                outputStream.write(getBytesFromString(customerInfo))

                outputStream.write(getBytesFromString(getStrokeLine()))

                outputStream.write(ESC_ALIGN_LEFT)
                outputStream.write(getBytesFromString(customerDetails))

                outputStream.write(ESC_ALIGN_CENTER)
                outputStream.write(getBytesFromString(getStrokeLine()))

                outputStream.write(getBytesFromString(getBillCaption()))

                outputStream.write(getBytesFromString(getStrokeLine()))
                outputStream.write(ESC_ALIGN_LEFT)

                // The total is declared inside the copy loop, so it starts at zero for each copy
                // and is not added up across copies.
                var totalQty = 0.0
                for (item in itemList) {
                    val mrp = item.itemDiscount + item.sellPrice
                    val rate = item.sellPrice

                    val qty = item.quantity
                    val amount = rate * qty
                    // PrintUtil lays out each item line to the current MAX_LENGTH, and includes
                    // HSN only when the preference enabled it.
                    val itemLine = PrintUtil.getBillItems(
                        MAX_LENGTH,
                        item,
                        isPrintHSN
                    )

                    outputStream.write(getBytesFromString(itemLine))
                    totalQty += qty
                }

                outputStream.write(getBytesFromString(getStrokeLine()))
                // The quantity total is summed from the items, but the amount is the netAmount
                // passed in, not a sum of the item lines.
                var totalLine = (PrintUtil.getTotalQtyAndAmount(MAX_LENGTH, totalQty, netAmount) + "\n")
                outputStream.write(getBytesFromString(totalLine))
                outputStream.write(getBytesFromString(getStrokeLine()))

                val amountInWord = PrintUtil.getAmountInWords(MAX_LENGTH, netAmount)

                outputStream.write(ESC_ALIGN_LEFT)
                outputStream.write(getBytesFromString(amountInWord))

                outputStream.write(ESC_ALIGN_RIGHT)
                outputStream.write(getBytesFromString(PrintUtil.getAmountSummary(netAmount, dueAmount, receivedAmount)))
                outputStream.write(feedLines(1))

                // Notes print only when both the preference flag is on and the note text is
                // non-empty.
                if(isPrintNotes && !notes.isNullOrEmpty()){
                    outputStream.write(ESC_ALIGN_LEFT)
                    outputStream.write(getBytesFromString(notes.toString()))
                    outputStream.write(feedLines(1))
                }

                outputStream.write(ESC_ALIGN_CENTER)
                outputStream.write(getBytesFromString(getFooterGreetings()))

                // This blocks the calling thread for two seconds per copy, so three copies add six
                // seconds before the method returns.
                Thread.sleep(2000)
                outputStream.write(feedLines(linesAtPrintEnd))
                outputStream.write(CUT_PAPER)

            }
            // The listener is called only after every copy has been written without an exception.
            printCompletedListener?.onPrintCompleted()


        } catch (ex: Exception) {
            // If writing fails, the exception is only logged: the listener is not called, and the
            // remaining copies are skipped.
            ex.printStackTrace()
        } finally {
            // The stream is always flushed and closed, even after a failure, and any error from
            // closing is discarded. Callers must not reuse the stream after this method returns.
            try {
                outputStream.flush()
                outputStream.close()

            } catch (ignored: Exception) {

            }
        }
    }

    /**
     * Follows the same layout and copy loop as printBill, but prints a single received-amount line
     * in place of the item table. It also writes no single-line feeds after the amount or the
     * notes.
     */
    fun printReceipt(
        outputStream: OutputStream,
        business: Business,
        customer: Party,
        receiptNumber: String,
        receiptDate: String,
        receiptAmount: Double,
        printCompletedListener: PrintManagerUtil.IPrintCompletedListener?
    ) {
        try {

            var storeName = "${business.businessName}\n"
            var storeAddress = "${business.businessAddress}\n"
            var storeMobile = "${business.mobileNumber}\n"
            val invoiceTitle = "${context.getString(R.string.receipt).uppercase()}\n"
            val customerInfo = "${context.getString(R.string.customer_info)}\n"
            val customerDetails = getCustomerInfo(customer)

            business.businessState?.let { storeAddress += "${it}\n" }
            if (!business.gstNumber.isNullOrEmpty()) storeMobile += "${context.getString(R.string.gst)} - ${business.gstNumber}\n"

            for(copy in 0 until numberOfCopies) {

                outputStream.flush()

                outputStream.write(INIT)
                outputStream.write(BOLD_SIZE)
                outputStream.write(ESC_ALIGN_CENTER)
                outputStream.write(getBytesFromString(storeName))

                outputStream.write(NORMAL_SIZE)
                outputStream.write(getBytesFromString(storeAddress))

                outputStream.write(getBytesFromString(storeMobile))
                outputStream.write(getBytesFromString(getStrokeLine()))

                outputStream.write(BOLD_SIZE)
                outputStream.write(getBytesFromString(invoiceTitle))
                outputStream.write(NORMAL_SIZE)

                outputStream.write(getBytesFromString(getStrokeLine()))

                outputStream.write(ESC_ALIGN_LEFT)
                outputStream.write(getBytesFromString(getReceiptHeader(receiptNumber, receiptDate)))


                outputStream.write(ESC_ALIGN_CENTER)
                outputStream.write(getBytesFromString(getStrokeLine()))
                outputStream.write(getBytesFromString(customerInfo))

                outputStream.write(getBytesFromString(getStrokeLine()))

                outputStream.write(ESC_ALIGN_LEFT)
                outputStream.write(getBytesFromString(customerDetails))

                outputStream.write(ESC_ALIGN_CENTER)
                outputStream.write(ESC_ALIGN_LEFT)
                outputStream.write(getBytesFromString(getStrokeLine()))

                // The received amount is laid out to MAX_LENGTH by PrintUtil with the localized
                // label, and a newline is added here.
                outputStream.write(getBytesFromString(PrintUtil.getAmount(MAX_LENGTH, context.getString(R.string.received_amount), receiptAmount) + "\n"))

                outputStream.write(getBytesFromString(getStrokeLine()))
                val amountInWord = PrintUtil.getAmountInWords(MAX_LENGTH, receiptAmount)

                outputStream.write(ESC_ALIGN_LEFT)
                outputStream.write(getBytesFromString(amountInWord))

                outputStream.write(ESC_ALIGN_RIGHT)

                if(isPrintNotes && !notes.isNullOrEmpty()){

                    outputStream.write(ESC_ALIGN_LEFT)
                    outputStream.write(getBytesFromString(notes.toString()))
                }

                outputStream.write(ESC_ALIGN_CENTER)
                outputStream.write(getBytesFromString(getFooterGreetings()))

                Thread.sleep(2000)
                outputStream.write(feedLines(linesAtPrintEnd))
                outputStream.write(CUT_PAPER)

            }
            // As in printBill, the listener is called only when all copies have been written
            // without an exception.
            printCompletedListener?.onPrintCompleted()


        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            try {
                outputStream.flush()
                outputStream.close()

            } catch (ignored: Exception) {

            }
        }
    }


    // ESC d n: feeds n lines
    fun feedLines(feed: Int) = byteArrayOf(0x1B, 0x64, feed.toByte())
}
