/*
 * An empty lifecycle ViewModel that adds nothing to its base class.
 */
package telvirel.pcm_pro.ui.status;

import androidx.lifecycle.ViewModel;

public class StatusViewModel extends ViewModel {
}
