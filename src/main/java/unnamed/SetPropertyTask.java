package unnamed;

import com.helpshift.campaigns.models.PropertyValue;

final class SetPropertyTask extends TaskUtil.ResultTask<Boolean> {

    String name;
    String value;

    /**
     * name and value must be assigned before run. The value is wrapped in a PropertyValue.
     */
    @Override
    public void run() {

        // Stores the outcome of setting the property as the task result
        result = CampaignsController.getInstance().userManager.setProperty(
                name,
                new PropertyValue(value)
        );
    }

}
