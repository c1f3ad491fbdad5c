/*
 * Fills a page-number element's text when it enters the cache. Elements whose printed flag is 0
 * get the placeholder "[nr]". Printed ones get the global current page number only while
 * QtConst.seeLastPage is set; otherwise their text is left unchanged.
 */
package qline.qtenberg.plugin;

import qline.qtenberg.QtConst;
import qline.qtenberg.QtElement;
import qline.qtenberg.QtPlugHelloClient;
import qline.qtenberg.QtPlugin;

public class QtPlugPageNumber extends QtPlugin implements QtPlugHelloClient {
  public static final String DEFVAL="[nr]";
  public void helloInCache(QtElement e) {
    if(e.getParamInt(QtConst.PARAM_IS_PRINTED)==0) {
      e.setParam(QtConst.PARAM_TEXT_CONTENTS,DEFVAL);
    } else {
      if(QtConst.seeLastPage)
        e.setParam(QtConst.PARAM_TEXT_CONTENTS,""+QtConst.currentPageNumber);
    }
  }
  public void byebyeFromCache(QtElement e) {
  }
}
