/*
 * A list fragment that shows the tickets for one category, taken from its "EXTRA_TEXT" argument,
 * through a TicketAdapter. When AllMatches returns no tickets, no adapter is attached and the list
 * stays empty.
 */
package telekom.kliksportnew;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class TicketsFragment extends ListFragment {
    private Ticket[] data;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.ticket_fragment, container, false);
		
		// Requires arguments with "EXTRA_TEXT"; a missing bundle or key throws here.
		String category = getArguments().getString("EXTRA_TEXT");
        data = AllMatches.GetArrayByCategory(category.trim());
        if(data.length > 0)
        {
			TicketAdapter adapter = new TicketAdapter(getActivity(), R.layout.ticket_list_item, data);
			ListView lstTickets = (ListView)view.findViewById(android.R.id.list);
			lstTickets.setAdapter(adapter);
		}
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	}
}
