/*
 * Maps data-binding layout resources to the binding classes generated for them, for use by the
 * data binding runtime. getLayoutId turns the tag on a layout's root view into a layout id.
 * getDataBinder takes that id and calls the matching static bind method on the view. Binding-field
 * ids are turned back into their names through a small static lookup table. Each lookup returns 0
 * or null when it does not recognise its input, so callers must check the result.
 */
package android.databinding;

class DataBinderMapper  {
  final static int TARGET_MIN_SDK = 16;
  public DataBinderMapper() {
  }
  /**
   * Each case binds the given root view with the class generated for that layout, and passes the
   * component through so that it can supply custom binding adapters. Any other layout id,
   * including the 0 that getLayoutId returns for an unknown tag, falls out of the switch and
   * yields null.
   */
  public android.databinding.ViewDataBinding getDataBinder(
      android.databinding.DataBindingComponent bindingComponent, android.view.View view, int layoutId) {
    switch(layoutId) {
      case com.tesfaye.esatnews.R.layout.carbon_bottomsheet_cell:
          return carbon.databinding.CarbonBottomsheetCellBinding.bind(view, bindingComponent);
      case com.tesfaye.esatnews.R.layout.carbon_bottomsheet_row:
          return carbon.databinding.CarbonBottomsheetRowBinding.bind(view, bindingComponent);
      case com.tesfaye.esatnews.R.layout.carbon_floatingactionmenu_left:
          return carbon.databinding.CarbonFloatingactionmenuLeftBinding.bind(view, bindingComponent);
      case com.tesfaye.esatnews.R.layout.carbon_floatingactionmenu_right:
          return carbon.databinding.CarbonFloatingactionmenuRightBinding.bind(view, bindingComponent);
      case com.tesfaye.esatnews.R.layout.carbon_navigation_row:
          return carbon.databinding.CarbonNavigationRowBinding.bind(view, bindingComponent);
      case com.tesfaye.esatnews.R.layout.carbon_row_avatartext:
          return carbon.databinding.CarbonRowAvatartextBinding.bind(view, bindingComponent);
      case com.tesfaye.esatnews.R.layout.carbon_row_avatartextratingsubtextdate:
          return carbon.databinding.CarbonRowAvatartextratingsubtextdateBinding.bind(view, bindingComponent);
      case com.tesfaye.esatnews.R.layout.carbon_row_avatartextsubtext2date:
          return carbon.databinding.CarbonRowAvatartextsubtext2dateBinding.bind(view, bindingComponent);
      case com.tesfaye.esatnews.R.layout.carbon_row_avatartextsubtextdate:
          return carbon.databinding.CarbonRowAvatartextsubtextdateBinding.bind(view, bindingComponent);
      case com.tesfaye.esatnews.R.layout.carbon_row_dialog_checkboxtext:
          return carbon.databinding.CarbonRowDialogCheckboxtextBinding.bind(view, bindingComponent);
      case com.tesfaye.esatnews.R.layout.carbon_row_dialog_radiotext:
          return carbon.databinding.CarbonRowDialogRadiotextBinding.bind(view, bindingComponent);
      case com.tesfaye.esatnews.R.layout.carbon_row_header:
          return carbon.databinding.CarbonRowHeaderBinding.bind(view, bindingComponent);
      case com.tesfaye.esatnews.R.layout.carbon_row_iconcheckbox:
          return carbon.databinding.CarbonRowIconcheckboxBinding.bind(view, bindingComponent);
      case com.tesfaye.esatnews.R.layout.carbon_row_icondropdown:
          return carbon.databinding.CarbonRowIcondropdownBinding.bind(view, bindingComponent);
      case com.tesfaye.esatnews.R.layout.carbon_row_iconedittext:
          return carbon.databinding.CarbonRowIconedittextBinding.bind(view, bindingComponent);
      case com.tesfaye.esatnews.R.layout.carbon_row_iconpassword:
          return carbon.databinding.CarbonRowIconpasswordBinding.bind(view, bindingComponent);
      case com.tesfaye.esatnews.R.layout.carbon_row_iconsearch:
          return carbon.databinding.CarbonRowIconsearchBinding.bind(view, bindingComponent);
      case com.tesfaye.esatnews.R.layout.carbon_row_icontext:
          return carbon.databinding.CarbonRowIcontextBinding.bind(view, bindingComponent);
      case com.tesfaye.esatnews.R.layout.carbon_row_imagetextsubtextdate:
          return carbon.databinding.CarbonRowImagetextsubtextdateBinding.bind(view, bindingComponent);
      case com.tesfaye.esatnews.R.layout.carbon_row_paddedheader:
          return carbon.databinding.CarbonRowPaddedheaderBinding.bind(view, bindingComponent);
    }
    // Reached for any layout id that has no case above.
    return null;
  }
  /**
   * Multi-root variant: it returns null for every layout id, so no layout here is bound from
   * several root views through this mapper.
   */
  android.databinding.ViewDataBinding getDataBinder(
      android.databinding.DataBindingComponent bindingComponent, android.view.View[] views, int layoutId) {
    return null;
  }
  /**
   * Turns a root view tag of the form "layout/<name>_0" into a layout resource id. A null tag or
   * an unknown tag yields 0, which getDataBinder treats as having no binding.
   */
  int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Switching on the hash avoids comparing the tag with every string in turn. Different strings
    // can share a hash, though, so each case still calls equals before it returns. A colliding tag
    // that fails equals breaks out of the switch and ends with 0.
    final int code = tag.hashCode();
    switch(code) {
      // For example, "layout/carbon_navigation_row_0" hashes to this case's value, equals confirms
      // the exact text, and the navigation row layout id is returned.
      case 2138991053: {
        if(tag.equals("layout/carbon_navigation_row_0")) {
          return com.tesfaye.esatnews.R.layout.carbon_navigation_row;
        }
        break;
      }
      case 765996540: {
        if(tag.equals("layout/carbon_row_avatartextsubtext2date_0")) {
          return com.tesfaye.esatnews.R.layout.carbon_row_avatartextsubtext2date;
        }
        break;
      }
      case 1569093702: {
        if(tag.equals("layout/carbon_row_dialog_checkboxtext_0")) {
          return com.tesfaye.esatnews.R.layout.carbon_row_dialog_checkboxtext;
        }
        break;
      }
      case -1553303753: {
        if(tag.equals("layout/carbon_row_iconpassword_0")) {
          return com.tesfaye.esatnews.R.layout.carbon_row_iconpassword;
        }
        break;
      }
      case -2066388490: {
        if(tag.equals("layout/carbon_row_imagetextsubtextdate_0")) {
          return com.tesfaye.esatnews.R.layout.carbon_row_imagetextsubtextdate;
        }
        break;
      }
      case 191369747: {
        if(tag.equals("layout/carbon_bottomsheet_row_0")) {
          return com.tesfaye.esatnews.R.layout.carbon_bottomsheet_row;
        }
        break;
      }
      case -1444709587: {
        if(tag.equals("layout/carbon_row_icondropdown_0")) {
          return com.tesfaye.esatnews.R.layout.carbon_row_icondropdown;
        }
        break;
      }
      case 1198508683: {
        if(tag.equals("layout/carbon_bottomsheet_cell_0")) {
          return com.tesfaye.esatnews.R.layout.carbon_bottomsheet_cell;
        }
        break;
      }
      case 1435478679: {
        if(tag.equals("layout/carbon_row_avatartextratingsubtextdate_0")) {
          return com.tesfaye.esatnews.R.layout.carbon_row_avatartextratingsubtextdate;
        }
        break;
      }
      case -1978021888: {
        if(tag.equals("layout/carbon_row_paddedheader_0")) {
          return com.tesfaye.esatnews.R.layout.carbon_row_paddedheader;
        }
        break;
      }
      case 504785807: {
        if(tag.equals("layout/carbon_floatingactionmenu_left_0")) {
          return com.tesfaye.esatnews.R.layout.carbon_floatingactionmenu_left;
        }
        break;
      }
      case 25289683: {
        if(tag.equals("layout/carbon_row_iconedittext_0")) {
          return com.tesfaye.esatnews.R.layout.carbon_row_iconedittext;
        }
        break;
      }
      case -386350058: {
        if(tag.equals("layout/carbon_floatingactionmenu_right_0")) {
          return com.tesfaye.esatnews.R.layout.carbon_floatingactionmenu_right;
        }
        break;
      }
      case 933768799: {
        if(tag.equals("layout/carbon_row_iconcheckbox_0")) {
          return com.tesfaye.esatnews.R.layout.carbon_row_iconcheckbox;
        }
        break;
      }
      case -93851920: {
        if(tag.equals("layout/carbon_row_header_0")) {
          return com.tesfaye.esatnews.R.layout.carbon_row_header;
        }
        break;
      }
      case -1603698236: {
        if(tag.equals("layout/carbon_row_iconsearch_0")) {
          return com.tesfaye.esatnews.R.layout.carbon_row_iconsearch;
        }
        break;
      }
      case -1541066039: {
        if(tag.equals("layout/carbon_row_icontext_0")) {
          return com.tesfaye.esatnews.R.layout.carbon_row_icontext;
        }
        break;
      }
      case 252082985: {
        if(tag.equals("layout/carbon_row_avatartext_0")) {
          return com.tesfaye.esatnews.R.layout.carbon_row_avatartext;
        }
        break;
      }
      case 1176853268: {
        if(tag.equals("layout/carbon_row_avatartextsubtextdate_0")) {
          return com.tesfaye.esatnews.R.layout.carbon_row_avatartextsubtextdate;
        }
        break;
      }
      case 1626340948: {
        if(tag.equals("layout/carbon_row_dialog_radiotext_0")) {
          return com.tesfaye.esatnews.R.layout.carbon_row_dialog_radiotext;
        }
        break;
      }
    }
    // Reached when no case matches the hash, or when the matching case's equals check fails.
    return 0;
  }
  /**
   * Looks up a binding-field name by its index into sKeys. With two entries, id 0 gives "_all" and
   * id 1 gives "data". An id of -1 or 2 fails the bounds check and returns null instead of
   * throwing ArrayIndexOutOfBoundsException.
   */
  String convertBrIdToString(int id) {
    if (id < 0 || id >= InnerBrLookup.sKeys.length) {
        return null;
    }
    return InnerBrLookup.sKeys[id];
  }
  /**
   * Holds the field names indexed by binding-field id. Each name's position in the array fixes its
   * id, so inserting an entry in the middle would shift every later id.
   */
  private static class InnerBrLookup {
    static String[] sKeys = new String[]{
      "_all"
      ,"data"};
  }
}
