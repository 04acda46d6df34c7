/*
 * Edits a group description. The "desc" extra pre-fills the field; Continue returns the trimmed
 * text under result code 100 when its length is within the limits, and Cancel closes without
 * setting a result.
 */
package dorbetro.qngoo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import dorbetro.qngoo.R;
import dorbetro.qngoo.constant.COMMON.CONTENT_LENGTH_LIMIT;
import dorbetro.qngoo.util.UITool;

public class EditGroupInfoAct extends Activity
{

	EditText descEt;

	Button cancleBtn;
	Button continueBtn;

	String desc;

	Activity act;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		act = this;
		setContentView(R.layout.act_edit_group_info);
		
		Intent it = getIntent();
		if (it != null)
			unzipParentIntent(it);
		
		initView();
	}

	private void initView()
	{
		descEt = (EditText) findViewById(R.id.et_edit_group_info_content);
		cancleBtn = (Button) findViewById(R.id.btn_edit_group_info_cancel);
		continueBtn = (Button) findViewById(R.id.btn_edit_group_info_continue);

		cancleBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				finish();
			}
		});
		continueBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				String groupDesc = descEt.getText().toString().trim();
				// Length is checked on the trimmed text, 5 to 200 characters, and the trimmed
				// text is returned.
				if (CONTENT_LENGTH_LIMIT.GROUP_DES_MIN_LENGTH <= groupDesc.length() && groupDesc.length() <= CONTENT_LENGTH_LIMIT.GROUP_DES_MAX_LENGTH)
				{
					Intent it = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("desc", groupDesc);
					it.putExtras(bundle);
					// The result code is 100, not RESULT_OK, so the caller must test for 100.
					act.setResult(100, it);
					finish();
				}
				else
					UITool.showToast("简介内容介于5到200字之间");
			}
		});

		// The cursor goes to the end of any pre-filled text; with no "desc" extra the field stays
		// empty.
		if (desc != null)
		{
			descEt.setText(desc);
			descEt.setSelection(desc.length());
		}

	}

	private void unzipParentIntent(Intent it)
	{
		// getExtras() is dereferenced directly, so the intent must carry a bundle; a missing key
		// leaves desc null.
		desc = it.getExtras().getString("desc");
	}
}
