/*
 * Starts a login: the companion's start builds a flow, registers it with the CallUi, attaches any
 * trigger, then hands startLogin the flow's codeChallenge and the trigger's source.
 */
package app.login

import android.content.Context
import app.crypto.CryptoUtils
import app.log2.Logger
import app.mobile.MobileState

class SPLoginFlow private constructor(
    context: Context,
    val onStatusUpdate: (status: MobileState.LoginStatus) -> Unit
) : LoginFlowBase(context) {

    val codeVerifier = CryptoUtils.getRandom128ByteKey()
    /**
     * Derived from this instance's codeVerifier at construction, so each flow carries its own
     * matching pair.
     */
    val codeChallenge = CryptoUtils.getSHA256Hash(codeVerifier)

    companion object {
        private val TAG = SPLoginFlow::class.java.simpleName

        /**
         * Creates a login flow, registers it with [spManager] and starts the login,
         * passing the trigger's source (if any) and the code challenge.
         */
        fun start(
            spManager: CallUi,
            context: Context,
            onStatusUpdate: (status: MobileState.LoginStatus) -> Unit = { _ -> },
            triggeredBy: LoginTrigger? = null
        ) {
            // Empty when there is no trigger, so the log line ends right after the context.
            val triggerText = if (triggeredBy == null) {
                ""
            } else {
                " triggered by $triggeredBy "
            }

            Logger.log(TAG, "Kicking off login flow from $context$triggerText")
            val flow = SPLoginFlow(context, onStatusUpdate)
            // Registered before startLogin, so spManager already holds this flow when the login
            // begins.
            spManager.setLoginFlow(flow)
            val params = if (triggeredBy != null) {
                flow.attachTrigger(triggeredBy)
                LoginParams(triggeredBy.source, flow.codeChallenge)
            } else {
                // Without a trigger, only the challenge is passed and the other LoginParams
                // arguments keep their defaults.
                LoginParams(codeChallenge = flow.codeChallenge)
            }
            spManager.startLogin(context, params)
        }
    }

}
