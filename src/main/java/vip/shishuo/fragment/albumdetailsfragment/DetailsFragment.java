/*
 * Shows an album's brief HTML description in a WebView. onCreateView inflates the layout, sets up
 * the WebView and only then loads the HTML, so initWebView must run before loadBriefHtml.
 */
package vip.shishuo.fragment.albumdetailsfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;

import vip.shishuo.R;
import vip.shishuo.base.BaseFragment;
import vip.shishuo.model.SdGoodAlbumDetails;
import vip.shishuo.view.MyWebView;

public class DetailsFragment extends BaseFragment
{
  private SdGoodAlbumDetails details;
  private MyWebView  webView;

  /**
   * The details are kept in a field rather than in the arguments Bundle, so a fragment recreated
   * by the system starts with null details and shows nothing.
   */
  public static DetailsFragment newInstance(SdGoodAlbumDetails details)
  {
    DetailsFragment fragment = new DetailsFragment();
    fragment.setDetails(details);
    return fragment;
  }

  public void setDetails(SdGoodAlbumDetails details)
  {
    this.details = details;
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
  {
    Log.i("DetailsFragment", "-------------------------执行oncreateView方法");
    View view = inflater.inflate(R.layout.viewpager_album_details, container, false);
    initWebView(view);
    loadBriefHtml();
    return view;
  }

  public void loadBriefHtml()
  {
    // Returns without loading when there is no album. webView must already exist, which holds once
    // onCreateView has run.
    if(details == null || details.getSdGoodAlbum() == null) return;
    // The anchor's onselectstart handler returns false, which blocks text selection because
    // JavaScript is enabled.
    String html = "<a onselectstart = \"return false\">" + details.getSdGoodAlbum().getBriefHtml() + "</a>";
    webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    webView.setWebChromeClient(new WebChromeClient());
  }

  private void initWebView(View view)
  {
    webView = (MyWebView) view.findViewById(R.id.details_web_view);
    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true); // 解析js
    // Cached resources are used whenever present, even if expired, and the network is used only on
    // a miss.
    settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
  }
}
