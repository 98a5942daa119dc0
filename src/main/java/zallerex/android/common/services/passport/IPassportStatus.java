/*
 * Registration progress as PassportService.getPassportStatus reports it; AllOver means no step is
 * left.
 */
package zallerex.android.common.services.passport;

/**
 * How far the signed-in rider is through registration: a country still to choose, an ID card
 * still to verify, a deposit still to pay, or all done.
 */
public enum IPassportStatus {
    needSelectCountry,
    needIdCard,
    needDeposit,
    AllOver
}
