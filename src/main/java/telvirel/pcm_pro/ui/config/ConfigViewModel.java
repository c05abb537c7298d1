/*
 * An empty lifecycle ViewModel that adds nothing to its base class.
 */
package telvirel.pcm_pro.ui.config;

import androidx.lifecycle.ViewModel;

public class ConfigViewModel extends ViewModel {
}
