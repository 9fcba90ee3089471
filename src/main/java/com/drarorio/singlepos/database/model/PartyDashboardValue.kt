/*
 * Carries a party's sales total and balance as plain doubles.
 */
package com.drarorio.singlepos.database.model

class PartyDashboardValue {
    var totalSales: Double = 0.0
    var partyBalance: Double = 0.0
}
