// Stand-in for the JieLi RCSP SDK (not served): the reply to a custom command.
package com.jieli.jl_bt_rcsp.data.model.response;

import com.jieli.jl_bt_rcsp.data.model.base.CommonResponse;

public class CustomResponse extends CommonResponse {
}
