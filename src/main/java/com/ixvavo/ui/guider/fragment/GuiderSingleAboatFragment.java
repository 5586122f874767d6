/*
 * Shows a guide's introduction as a title, a details text and a grid of service features built
 * from a '|'-separated string. The three values come in through the three-argument constructor,
 * are written to the saved state in onSaveInstanceState and read back in onCreate. This lets a
 * fragment rebuilt through the empty constructor still fill its views. onCreateView inflates the
 * layout, runs findViews and then initView, which reads the restored fields.
 */
package com.ixvavo.ui.guider.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvavo.R;
import com.ixvavo.ui.guider.adapter.FeatureBarGridViewAdapter;
import com.yj.widget.DisabledScrollGridView;

public class GuiderSingleAboatFragment extends Fragment {

    View v;
    DisabledScrollGridView guider_single_aboat_fragment_feature_gv;
    TextView guider_single_aboat_fragment_text, guider_single_aboat_fragment_title,
            guider_single_aboat_fragment_service_title;

    /**
     * Bundle keys, and the same key must be used in onSaveInstanceState and onCreate for each
     * value.
     */
    String SERVICETYPE_SIGN = "ServiceType";
    String INTRODECE_SIGN = "Introdece", DETAILS_SIGN = "Details";
    String introdece, details, serviceType;

    public GuiderSingleAboatFragment() {

    }

    /**
     * introdece, details and serviceType are set here and survive recreation through the saved
     * state.
     */
    public GuiderSingleAboatFragment(String introdece, String details, String serviceType) {
        this.introdece = introdece;
        this.details = details;
        this.serviceType = serviceType;
    }

    private void initView() {
        guider_single_aboat_fragment_title.setText(introdece);
        guider_single_aboat_fragment_text.setText(details);
        // split takes a regular expression, so the pipe is escaped to match literally: "A|B|C"
        // gives ["A","B","C"]. Trailing empty entries are dropped, and serviceType must not be
        // null here.
        String[] temp = serviceType.split("\\|");
        BaseAdapter adapter = new FeatureBarGridViewAdapter(getActivity(), temp);
        guider_single_aboat_fragment_feature_gv.setAdapter(adapter);
        // The grid is disabled, so it works as a display-only list of features.
        guider_single_aboat_fragment_feature_gv.setEnabled(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the service type, the title and the details.
        if (savedInstanceState != null) {
            // getString returns null for a key that was never saved.
            serviceType = savedInstanceState.getString(SERVICETYPE_SIGN);
            introdece = savedInstanceState.getString(INTRODECE_SIGN);
            details = savedInstanceState.getString(DETAILS_SIGN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.guider_single_fragment_aboat, container, false);
        findViews();
        // findViews must come first, because initView writes into the views it looks up.
        initView();
        return v;
    }

    private void findViews() {
        guider_single_aboat_fragment_text = (TextView) v
                .findViewById(R.id.guider_single_aboat_fragment_text);
        guider_single_aboat_fragment_title = (TextView) v
                .findViewById(R.id.guider_single_aboat_fragment_title);
        guider_single_aboat_fragment_service_title = (TextView) v
                .findViewById(R.id.guider_single_aboat_fragment_service_title);
        guider_single_aboat_fragment_feature_gv = (DisabledScrollGridView) v
                .findViewById(R.id.guider_single_aboat_fragment_feature_gv);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SERVICETYPE_SIGN, serviceType);
        outState.putString(INTRODECE_SIGN, introdece);
        outState.putString(DETAILS_SIGN, details);
    }

}
