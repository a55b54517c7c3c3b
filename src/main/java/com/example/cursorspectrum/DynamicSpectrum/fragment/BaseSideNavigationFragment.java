/*
 * Inflates a side panel with two buttons and reports each click to the hosting activity as a
 * number through the nested callback interface: 1 for the local button and 2 for the network
 * button. The activity must implement that interface. If it does not, clicks do nothing.
 */
package com.example.cursorspectrum.DynamicSpectrum.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.example.cursorspectrum.R;

public class BaseSideNavigationFragment extends Fragment implements View.OnClickListener{
    private Button bt_local_dynamic_spectrum, bt_net_dynamic_spectrum;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_side_navigation, container, false);
        bt_local_dynamic_spectrum = (Button) view.findViewById(R.id.bt_local_dynamic_spectrum);
        bt_net_dynamic_spectrum = (Button) view.findViewById(R.id.bt_net_dynamic_spectrum);

        // init must run after both findViewById calls, because it registers this fragment as the
        // click listener on the buttons they return.
        init();
        return view;
    }

    private void init(){
        bt_local_dynamic_spectrum.setOnClickListener(this);
        bt_net_dynamic_spectrum.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_local_dynamic_spectrum:
                if (getActivity() instanceof BaseSideNavigationFragmentInterface){
                    ((BaseSideNavigationFragmentInterface)getActivity()).local_or_net_click(1);
                }
                break;

            case R.id.bt_net_dynamic_spectrum:
                if (getActivity() instanceof BaseSideNavigationFragmentInterface){
                    ((BaseSideNavigationFragmentInterface)getActivity()).local_or_net_click(2);
                }
                break;

            default:
                break;
        }

    }

    /**
     * The host activity implements this to learn which button was pressed. The fragment checks for
     * it with instanceof on every click, not once at attach time.
     */
    public interface BaseSideNavigationFragmentInterface{
        /**
         * 按钮点击监听器
         * @param index
         */
        void local_or_net_click(Integer index);
    }
}
