/*
 * Plain holder of dashboard totals, with sales as doubles and counts as integers.
 */
package com.drarorio.singlepos.database.model

class DashboardValue {
    var totalSales = 0.0
    var weekSales = 0.0
    var totalProducts = 0
    var todaySales = 0.0
    var totalCustomers = 0
    var totalDues = 0.0
}
