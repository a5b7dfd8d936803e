/*
 * Lets the user pick a habit template from a list and hands the choice back to the activity that
 * started it. onCreate loads a JSON array from the app assets into HabitTemplate objects, wraps
 * that list in an adapter, then attaches the adapter and a click handler to the layout's ListView.
 * A tap returns the chosen template's name and question as result extras with RESULT_OK and closes
 * the screen. The list is filled before the adapter is built, and the adapter and the click
 * handler both read that same list, so a list position maps straight to a template.
 */
package uk.zalvero.tasklife;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.zalvero.tasklife.data.HabitTemplate;

public class TaskTemplateListActivity extends AppCompatActivity {

	/**
	 * Result extra keys; the calling activity reads the chosen template back with these.
	 */
	public static final String TEMPLATE_NAME = "name_extra";
	public static final String TEMPLATE_QUESTION = "question_extra";
	
	private static final String TEMPLATE_FILE="templates.json";

	private ArrayList<HabitTemplate> habitTemplates;

	private int numOfTemplates;

	private ListAdapter templateAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.template_list_layout);
		// The order matters: the template list must exist before the adapter wraps it, and the
		// adapter must exist before the list view is wired.
		getAndProcessJSON();
		createListAdapter();
		wireUpList(templateAdapter);
	}
	
	private ListView getListView() {
		return (ListView) findViewById(R.id.list_view);
	}
	
	private void wireUpList(ListAdapter adapter){
		ListView lv=getListView();
		if(lv != null){
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					// position indexes habitTemplates directly, which matches the rows because the
					// adapter is backed by the same list.
					public void onItemClick(AdapterView<?> parent, View view,int position, long id){
						Intent i = new Intent();
						i.putExtra(TEMPLATE_NAME, habitTemplates.get(position).name);
						i.putExtra(TEMPLATE_QUESTION, habitTemplates.get(position).question);
						setResult(RESULT_OK, i);
						finish();
					}
				});

		} else {
			Log.e("wireUpList", "Unable to get ListView");
		}
	}

	/**
	 * Reads the whole asset file as text one line at a time, putting a newline after each line;
	 * any exception is logged and null comes back instead.
	 */
	private String getJSON() {
		try {
			InputStream is = getAssets().open(TEMPLATE_FILE);
			StringBuffer jsonBuffer=new StringBuffer();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader reader = new BufferedReader(isr);
			String line =null;
			while((line=reader.readLine()) != null){
				jsonBuffer.append(line).append("\n");
				Log.i("dump json:",line);
			}
			is.close();
			return jsonBuffer.toString();
		} catch(Exception e) {
			Log.e("getJson","Exception: "+e.toString());
		}	
		return null;
	}

	private void getAndProcessJSON(){
		String jsonString = getJSON();
		try{
			// Expects a top-level array whose elements are objects holding string "name" and
			// "question" fields; a malformed entry raises JSONException, which shows a long toast
			// and closes the activity.
			JSONArray jsonTemplates = new JSONArray(jsonString);
			JSONObject jsonObject;
			numOfTemplates=jsonTemplates.length();
			habitTemplates= new ArrayList<HabitTemplate>(numOfTemplates);
			for(int i=0;i<numOfTemplates;i++){
				jsonObject=(JSONObject)jsonTemplates.get(i);
				habitTemplates.add( new HabitTemplate((String) jsonObject.get("name"), (String) jsonObject.get("question")));
			}
		}catch(JSONException e){
					Toast.makeText(getBaseContext(), "Problem with built in templates. Unable to load. Sorry. Error message: " + e.toString() ,Toast.LENGTH_LONG).show();
				finish();
		}
	}

	private void createListAdapter(){
		templateAdapter= new TemplateAdapter(this, R.layout.template, habitTemplates);
	}

	private class TemplateAdapter extends ArrayAdapter<HabitTemplate>{
		
		private ArrayList<HabitTemplate> items;

		public TemplateAdapter(Context context,int textViewResourceId,ArrayList<HabitTemplate> items){
			super( context, textViewResourceId, items);
			this.items=items;
		}

		public View getView(int position, View convertView, ViewGroup parent){
			View v = convertView;
			// Reuses a recycled row when one is given and only inflates the template row layout
			// otherwise.
			if(v==null){
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.template, null);
			}
			HabitTemplate t=items.get(position);
			if(t != null){
				TextView name = (TextView) v.findViewById(R.id.template_name);
				TextView question = (TextView) v.findViewById(R.id.template_question);

				if(name != null){
					name.setText(t.name);
				}
				if(question != null){
					question.setText(t.question);
				}
			}
			return v;
		}
	}
}
