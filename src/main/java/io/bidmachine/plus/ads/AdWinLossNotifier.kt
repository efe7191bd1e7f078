package io.bidmachine.plus.ads

interface AdWinLossNotifier {

    fun notifyWin()

    /**
     * Reports a lost auction with the winning eCPM and the winning network's name, when known.
     */
    fun notifyLoss(winnerEcpm: Double, networkName: String?)
}
