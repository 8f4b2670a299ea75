/*
 * Inflates a page of six zoomable images and returns it as the fragment's view, loading each image
 * from its own drawable resource into a SubsamplingScaleImageView.
 */
package com.raldetor.jsv;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

public class Fragment_VIhar_Charya extends Fragment {

    /**
     * Kept in a field, but only used to find the images and to be returned.
     */
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment__vihar__charya, container, false);

        SubsamplingScaleImageView imageView1 = (SubsamplingScaleImageView) view.findViewById(R.id.vihar1);
        SubsamplingScaleImageView imageView2 = (SubsamplingScaleImageView) view.findViewById(R.id.vihar2);
        SubsamplingScaleImageView imageView3 = (SubsamplingScaleImageView) view.findViewById(R.id.vihar3);
        SubsamplingScaleImageView imageView4 = (SubsamplingScaleImageView) view.findViewById(R.id.vihar4);
        SubsamplingScaleImageView imageView5 = (SubsamplingScaleImageView) view.findViewById(R.id.vihar5);
        SubsamplingScaleImageView imageView6 = (SubsamplingScaleImageView) view.findViewById(R.id.vihar6);

        // ImageSource.resource hands the view a drawable id, which the library decodes in tiles,
        // so large images can be panned and zoomed without being loaded whole.
        imageView1.setImage(ImageSource.resource(R.drawable.v1));
        imageView2.setImage(ImageSource.resource(R.drawable.v2));
        imageView3.setImage(ImageSource.resource(R.drawable.v3));
        imageView4.setImage(ImageSource.resource(R.drawable.v4));
        imageView5.setImage(ImageSource.resource(R.drawable.v5));
        imageView6.setImage(ImageSource.resource(R.drawable.v6));

        return view;
    }
}
