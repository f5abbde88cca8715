/*
 * Pulls the string under the CHECK_TRIAL_SUBSCRIPTION_DATA key from a Bundle and parses it with
 * TrialSubscription's shared parser; a missing key yields null instead of a parse attempt.
 */
package app.trial;

import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;
import app.subscription.TrialSubscription;

public abstract class TrialSubscriptionReader {

    public static final TrialSubscription read(Bundle bundle) {
        Intrinsics.checkNotNullParameter(bundle, "bundle");
        String it = bundle.getString("CHECK_TRIAL_SUBSCRIPTION_DATA");
        if (it != null) {
            TrialSubscription.TrialSubscriptionParser parser = TrialSubscription.parser;
            Intrinsics.checkNotNullExpressionValue(it, "it");
            return parser.parse(it);
        } else {
            return null;
        }
    }
}
