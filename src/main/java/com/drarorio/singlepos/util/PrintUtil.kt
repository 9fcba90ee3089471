/*
 * Builds fixed-width text for monospace thermal printouts, plus plain label lines for WhatsApp
 * sharing. Most functions take maxLength, the printed character width, and use String.format
 * padding so the item, quantity, rate, discount and amount columns line up within that width.
 * Several return raw strings passed through trimIndent, which yields the text followed by one
 * newline. Amounts are formatted through FormatUtil, and a total can be spelled out in English
 * words wrapped to the width.
 */
package com.drarorio.singlepos.util

import com.drarorio.singlepos.database.model.InvoiceItem
import java.util.ArrayList

object PrintUtil {
    /**
     * Builds maxLength dashes; the raw string with trimIndent reduces to the line plus a single
     * newline, e.g. maxLength 5 gives "-----\n".
     */
    fun getStrokeLine(maxLength: Int): String {
        var line = ""
        for (i in 0..<maxLength) {
            line += "-"
        }
        return """
               $line
               
               """.trimIndent()
    }

    fun getBillCaption(maxLength: Int): String {
        val itemLabel = "ITEM"
        val quantity = "QTY"
        val mrp = "RATE"
        val discount = "DISC"
        val netAmount = "NET AMT."
        // The item column gets whatever width the other four columns and four separators (27 + 8 =
        // 35) leave, so the caption spans exactly maxLength. For maxLength 48 the item column is
        // 13 wide; maxLength must exceed 35 to give a positive width.
        val itemLabelLength = maxLength - 27 - 8
        val itemName = String.format("%1\$-" + itemLabelLength + "s", itemLabel)
        val caption =
            itemName + "  " + String.format("%1$6s", quantity) + "  " + String.format(
                "%1$5s", mrp
            ) + "  " + String.format(
                "%1$6s", discount
            ) + "  " + String.format("%1$10s", netAmount)
        return """
               $caption
               
               """.trimIndent()
    }

    fun getBillItems(
        maxLength: Int, item: InvoiceItem, isPrintHSN: Boolean
    ): String {
        var productAndAmountSection = ""
        // Fixed columns here take 29 characters plus 8 of separators, so for maxLength 48 the name
        // column is 11 wide and a full row is 48 characters.
        val itemNameAndQtyLabelLength = maxLength - 29 - 8
        val productName = item.productName
        val quantity = item.quantity
        val mrp = item.sellPrice
        val discount = item.itemDiscount
        // Amount is quantity times sell price; the discount is printed separately in its own
        // column.
        val amount = quantity * item.sellPrice
        val taxPercentage = item.taxPercentage
        val taxAmount = item.taxAmount

        // Short names share the row with the numbers; with width 11, "Milk" is padded to "Milk
        // ".
        if (productName.length <= itemNameAndQtyLabelLength) {
            val itemName = String.format("%1\$-" + itemNameAndQtyLabelLength + "s", productName)
            productAndAmountSection =
                (itemName + "  " + String.format(
                    "%1$6s", quantity
                ) + "  " + String.format(
                    "%1$7s", FormatUtil.formatToTwoDecimal(mrp)
                ) + "  " + String.format(
                    "%1$6s", FormatUtil.formatToTwoDecimal(discount)
                ) + "  " + String.format(
                    "%1$10s", FormatUtil.formatToTwoDecimal(amount)
                ) + "\n")
        } else {
            // A name longer than its column is printed whole on its own line. The quantity is then
            // right-aligned in the name width plus separator plus quantity width (11 + 2 + 6 = 19
            // for maxLength 48), so the numbers land in the same columns as on short-name rows.
            productAndAmountSection =
                (productName + "\n" + String.format(
                    "%1$" + (itemNameAndQtyLabelLength + 6 + 2) + "s", quantity
                ) + "  " + String.format(
                    "%1$7s", FormatUtil.formatToTwoDecimal(mrp)
                ) + "  " + String.format(
                    "%1$6s", FormatUtil.formatToTwoDecimal(discount)
                ) + "  " + String.format(
                    "%1$10s", FormatUtil.formatToTwoDecimal(amount)
                ) + "\n")
        }

        // The tax label is right-aligned in maxLength − 12, then two spaces and the 10-wide tax
        // amount follow, so the amount ends under the net amount column: 36 + 2 + 10 = 48.
        val taxSection = String.format(
            "%1$" + (maxLength - 10 - 2) + "s", "GST@" + FormatUtil.decimalFormat(taxPercentage) + "%"
        ) + "  " + String.format("%1$10s", FormatUtil.formatToTwoDecimal(taxAmount))
        return productAndAmountSection + taxSection + "\n"
    }

    fun getTotalQtyAndAmount(
        maxLength: Int, totalQty: Double, totalAmount: Double
    ): String {
        val totalQuantityLabel = "TOTAL QTY:"
        val taxableLabel = "SUB TOTAL:"

        // The quantity label column is maxLength − 32 wide. The subtotal label column subtracts
        // that same width back out, so it is always 11 wide: 48 − (16 + 21) = 11. The quantity is
        // a Double printed with %3s, e.g. "2.0", so a longer quantity widens the row.
        val totalQuantityLabelLength = maxLength - 24 - 8
        val totalQuantityLabelColumn =
            String.format("%1$-" + totalQuantityLabelLength + "s", totalQuantityLabel)

        val taxableLabelLength =
            maxLength - (totalQuantityLabelLength + 3 + 10 + 8)
        val taxableLabelColumn = String.format(
            "%1$" + taxableLabelLength + "s", taxableLabel
        )

        return (totalQuantityLabelColumn + "  "
                + String.format("%1$3s", totalQty) + "  "
                + taxableLabelColumn + "  "
                + String.format("%1$10s", FormatUtil.formatToTwoDecimal(totalAmount)))
    }

    /**
     * Only the total line is produced, laid out against BasePrintManager.MAX_LENGTH rather than a
     * caller-supplied width.
     */
    fun getAmountSummary(totalAmount: Double, dueAmount: Double, receivedAmount: Double): String {
        return getAmount(
            BasePrintManager.MAX_LENGTH, "TOTAL AMOUNT : ", totalAmount
        ) + "\n"
    }

    fun getAmount(maxLength: Int, title: String, netAmount: Double): String {
        // Label and value each get a quarter of the width as a minimum. Format widths never
        // truncate, so "TOTAL AMOUNT : " (15 characters) stays whole even when maxLength 48 gives
        // 12.
        val length = maxLength / 4
        val amountType = String.format("%1$-" + length + "s", title)
        val amountValue = String.format(
            "%1$" + length + "s", FormatUtil.formatToTwoDecimal(netAmount)
        )
        return amountType + "  " + amountValue
    }

    fun getAmountInWords(maxLength: Int, netAmount: Double): String {
        // toInt drops the fractional part, so 1250.75 becomes "One Thousand Two Hundred Fifty
        // Only".
        var amountInWords = numberToWords(netAmount.toInt()) + " Only"
        // Text longer than the width is cut every maxLength characters by getParts, without regard
        // to word boundaries; the pieces are trimmed and joined with newlines.
        if (amountInWords.length > maxLength) {
            val lines = getParts(amountInWords, maxLength)
            amountInWords = ""
            for (i in lines.indices) {
                amountInWords += (if (i > 0) "\n" else "") + lines[i].trim { it <= ' ' }
            }
        }
        return "$amountInWords\n"
    }

    /**
     * Works by place value: each million, thousand and hundred group is spelled out by a recursive
     * call, and the remainder below 100 comes from the tables. For example, 1250 becomes "One
     * Thousand " + "Two Hundred " + "Fifty". A number whose last group is zero, like 2000, keeps a
     * trailing space.
     */
    private fun numberToWords(num: Int): String {
        var num = num
        val ones = arrayOf(
            "Zero",
            "One",
            "Two",
            "Three",
            "Four",
            "Five",
            "Six",
            "Seven",
            "Eight",
            "Nine",
            "Ten",
            "Eleven",
            "Twelve",
            "Thirteen",
            "Fourteen",
            "Fifteen",
            "Sixteen",
            "Seventeen",
            "Eighteen",
            "Nineteen"
        )
        val tens =
            arrayOf("Zero", "Ten", "Twenty", "Thirty", "Forty", "Fifty", "Sixty", "Seventy", "Eighty", "Ninety")
        // Zero is returned here, so the tables are only indexed for remainders 1 to 99.
        if (num == 0) return "Zero"
        var words = ""
        if (num < 0) {
            // A negative number is made positive by removing the sign character from its decimal
            // string, then prefixed with "Minus".
            return "Minus " + numberToWords(("" + num).substring(1).toInt())
        }

        if (num / 1000000 > 0) {
            words += numberToWords(num / 1000000) + " Million "
            num %= 1000000
        }

        if (num / 1000 > 0) {
            words += numberToWords(num / 1000) + " Thousand "
            num %= 1000
        }

        if (num / 100 > 0) {
            words += numberToWords(num / 100) + " Hundred "
            num %= 100
        }

        if (num > 0) {
            if (num < 20) words += ones[num]
            else {
                // From 20 to 99, the tens word is followed by a hyphenated ones word, e.g. 47
                // becomes "Forty-Seven".
                words += tens[num / 10]
                if (num % 10 > 0) words += "-" + ones[num % 10]
            }
        }

        return words
    }

    fun getTaxCaption(maxLength: Int): String {
        val gstLabel = "GST"
        val percentageLabel = "(%)"
        val totalLabel = "SALE"
        val cgstLabel = "CGST"
        val sgstLabel = "SGST"
        val tgstLabel = "TGST"

        // Seven characters go to the two fixed 3-wide GST headings, and the rest is split into
        // four equal right-aligned columns separated by spaces; maxLength 48 gives 10 per column.
        val option = (maxLength - 4 - 3) / 4
        val caption = String.format(
            "%1$3s%2$3s%3$" + option + "s %4$" + option + "s %5$" + option + "s %6$" + option + "s",
            gstLabel,
            percentageLabel,
            totalLabel,
            cgstLabel,
            sgstLabel,
            tgstLabel
        )
        return """
               $caption
               
               """.trimIndent()
    }

    fun getTaxDetails(
        maxLength: Int,
        percentage: Double,
        salePriceGroup: Double,
        cgst: Double,
        sgst: Double,
        tgst: Double
    ): String {
        // The values row starts with a 5-wide percentage, so 9 is subtracted instead of 7:
        // maxLength 48 gives 9-wide columns for sale, CGST, SGST and TGST.
        val option = (maxLength - 4 - 5) / 4
        val taxDetails = String.format(
            "%1$5s %2$" + option + "s %3$" + option + "s %4$" + option + "s %5$" + option + "s",
            FormatUtil.formatToTwoDecimal(percentage),
            FormatUtil.formatToTwoDecimal(salePriceGroup),
            FormatUtil.formatToTwoDecimal(cgst),
            FormatUtil.formatToTwoDecimal(sgst),
            FormatUtil.formatToTwoDecimal(tgst)
        )
        return """
               $taxDetails
               
               """.trimIndent()
    }

    // Splits the text into chunks of partitionSize characters, each trimmed
    private fun getParts(string: String, partitionSize: Int): MutableList<String> {
        val parts: MutableList<String> = ArrayList()
        val len = string.length
        var i = 0
        // partitionSize must be positive, since zero would never advance i. Empty input returns an
        // empty list, and the last part may be shorter than the rest.
        while (i < len) {
            parts.add(
                string.substring(
                    i,
                    Math.min(
                        len,
                        i + partitionSize
                    )
                ).trim { it <= ' ' }
            )
            i += partitionSize
        }
        return parts
    }

    /**
     * WhatsApp text puts one label per line with no padding. Quantity, rate, discount and amount
     * use Double's default string form rather than FormatUtil, and no trailing newline is added.
     */
    fun getBillItemsForWhatsapp(
        srNo: Int, item: InvoiceItem, isPrintHSN: Boolean
    ): String {
        var productName = item.productName
        val quantity = item.quantity
        val mrp = item.sellPrice
        val discount = item.itemDiscount
        val amount = quantity * item.sellPrice
        return "ITEM " + srNo + ": " + productName + "\n" + "QTY: " + quantity + "\n" + "RATE: " + mrp + "\n" + "DISCOUNT: " + discount + "\n" + "AMOUNT: " + amount
    }

    /**
     * The subtotal goes through FormatUtil while the quantity keeps Double's default form; no
     * space follows either colon.
     */
    fun getTotalQtyAndAmountForWhatsapp(totalQty: Double, totalAmount: Double): String {
        return "TOTAL QTY:" +
                "$totalQty" + "\n" +
                "SUB TOTAL:" +
                FormatUtil.formatToTwoDecimal(totalAmount)
    }
}
