/*
 * Builds a Swing form where the local player picks moderation actions against another player and a
 * reason, then sends a MODERATE message. The constructor lays the components out top to bottom in
 * a GridBagLayout and registers this panel as their listener. Item and key events keep the boot
 * and extra-long boxes consistent, and keep confirm disabled until a reason is present. Confirm
 * gathers the box states, the reason and the target's chat transcripts, sends the message through
 * the controller and closes the popup. Cancel returns the popup to its main card.
 */
package com.zalnevan.client;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import com.zalnevan.engine.GameUtil;

import s.Message;
import s.MessageType;
import s.Permission;
import s.PlayerBasic;

/**
 * Opens up a dialog with a form for submitting a moderation action.
 */
public final class ModerateDialog extends GradientPanel implements ActionListener, ItemListener, KeyListener
{				
	/**
	 * Each entry becomes one radio button in this order, and the selected entry's text is sent
	 * verbatim as the complaint reason.
	 */
	private static final List<String> REASONS = Collections.unmodifiableList(Arrays.asList("offensive language", "spamming", "cheating", "not following instructions", "multi-using to avoid boot"));
	private static final Font labelFont = new Font("Default", Font.BOLD, 18);
	private static final long serialVersionUID = 18107L;
	
	private final GameClientView controller;
	private final PlayerChatFrame popup;
	private final PlayerBasic target;
	/**
	 * Holds only the preset reason buttons; otherButton is kept apart, so its selection is read
	 * through otherField instead.
	 */
	private final List<JRadioButton> reasonButtons;
	private final JRadioButton otherButton;
	private final JTextField otherField;
	/**
	 * muteBox and banBox are null when the target is staff, so every read of them checks for null
	 * first.
	 */
	private final JCheckBox muteBox, bootBox, extraLongBox, banBox;
	private final JButton confirmButton, cancelButton;

	/**
	 * Constructs a new dialog to moderate the specified player. The ban and
	 * mute options are only offered when the target is not staff.
	 */
	public ModerateDialog(GameClientView controller, PlayerChatFrame popup,
			PlayerBasic target)
	{
		super(false, true);
		GameUtil.assertEdt();
		applyEmptyBorder(14);
		this.controller = controller;
		this.popup = popup;
		this.target = target;
		// When this is false the ban and mute rows are never added, and the rows below move up
		// because gridy only advances per added component.
		boolean mayModerate = !target.getType().isStaff();
		
		// One constraints object is reused for every add. GridBagLayout copies it on each add, so
		// later changes do not disturb components already placed.
		GridBagConstraints constraints = new GridBagConstraints();
        setLayout(new GridBagLayout());
        JLabel caption = new JLabel("Moderate "+target.getName());
        caption.setFont(labelFont);
        constraints.insets = new Insets(4, 4, 0, 4);
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridheight = 1;
        constraints.gridwidth = 2;
    	constraints.weightx = 1.0;
    	constraints.weighty = 1.0;
    	constraints.anchor = GridBagConstraints.WEST;
    	add(caption, constraints);
		
		JLabel actionLabel = new JLabel("What action do you want to take?");
		actionLabel.setForeground(controller.getCurrentTheme().getPrimary1());
        
        constraints.insets = new Insets(4, 4, 0, 4);
        constraints.gridy++;
        constraints.anchor = GridBagConstraints.WEST;
	    add(actionLabel, constraints);
	    
	    bootBox = new JCheckBox("boot");
	    bootBox.addItemListener(this);
	    // Left insets set the indentation: 16 for options, 32 so extra long sits under boot, and
	    // 52 for the free-text field under the other button.
	    constraints.insets = new Insets(4, 16, 0, 4);
	    constraints.gridy++;
	    add(bootBox, constraints);
	    
	    extraLongBox = new JCheckBox("extra long");
	    extraLongBox.addItemListener(this);
	    constraints.insets = new Insets(4, 32, 0, 4);
        constraints.gridy++;
        add(extraLongBox, constraints);
        
        if(mayModerate)
        {
        	// Either wording sends the box state as requestBan; only the label depends on whether
        	// the viewer may edit other players.
        	String banLabel = (controller.getPlayer().getType().hasPermission(Permission.EDIT_OTHER_PLAYERS)) ? "also ban "+target.getName() : "request ban";
        	banBox = new JCheckBox(banLabel);
        	constraints.insets = new Insets(4, 16, 0, 4);
            constraints.gridy++;
            add(banBox, constraints);
            
            muteBox = new JCheckBox("mute");
            constraints.gridy++;
            constraints.fill = GridBagConstraints.NONE;
            add(muteBox, constraints);
        }
        else
        {
        	banBox = null;
        	muteBox = null;
        }
        
        JLabel otherLabel = new JLabel("Reason for performing the action?");
        otherLabel.setForeground(controller.getCurrentTheme().getPrimary1());
        constraints.insets = new Insets(4, 4, 0, 4);
        constraints.gridy++;
        constraints.gridwidth = 2;
    	constraints.weightx = 1.0;
    	constraints.weighty = 1.0;
    	constraints.anchor = GridBagConstraints.WEST;
    	add(otherLabel, constraints);
        

	     ButtonGroup reasonCausesGroup = new ButtonGroup();
	     reasonButtons = new ArrayList<>();
	     constraints.insets = new Insets(4, 16, 0, 4);
	     for(String message : REASONS)
	     {
	     	JRadioButton reasonButton = new JRadioButton(message);
	     	reasonButton.addItemListener(this);
	     	constraints.gridy++;
	     	add(reasonButton, constraints);
	     	reasonCausesGroup.add(reasonButton);
	     	reasonButtons.add(reasonButton);
	     }
        
        otherButton = new JRadioButton("other - please specify");
		otherButton.addItemListener(this);
        constraints.gridy++;
	    add(otherButton, constraints);
	    reasonCausesGroup.add(otherButton);

        otherField = new JTextField(25);
		otherField.addKeyListener(this);
        constraints.gridy++;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(4, 52, 0, 4);
	    add(otherField, constraints);
	    
        confirmButton = new JButton("confirm");
        confirmButton.setToolTipText("Performs the action");
        // Starts disabled because no reason is chosen yet; updateConfirmEnabled turns it on later.
        confirmButton.setEnabled(false);
	    confirmButton.addActionListener(this);
        constraints.insets = new Insets(10, 4, 4, 4);
	    constraints.gridy++;
	    // Confirm and cancel share the last row, one column each, placed in columns 0 and 1.
	    constraints.gridwidth = 1;
	    constraints.anchor = GridBagConstraints.EAST;
	    add(confirmButton, constraints);
       
        
     	cancelButton = new JButton("cancel");
     	cancelButton.setToolTipText("Do nothing");
     	cancelButton.addActionListener(this);
        constraints.gridx++;
	    constraints.anchor = GridBagConstraints.WEST;
	    add(cancelButton, constraints);
	}

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		try
		{
			if(e.getSource().equals(confirmButton))
			{
				boolean extraLong, ban;
				extraLong = extraLongBox.isSelected();
				String reason = null;
				// The button group allows at most one selection, so this yields that button's text
				// or leaves reason null.
				for(JRadioButton reasonButton : reasonButtons)
				{
				    if(reasonButton.isSelected())
				    	reason = reasonButton.getText();
				}

				// A null reason means the other option was chosen, since confirm is only enabled
				// with a reason, so the typed text is used.
				if(reason == null) reason = otherField.getText();
				ban = banBox != null && banBox.isSelected();
				// Joins the target's lines from the room chat and the PM window as HTML, with a
				// heading and line break before each part.
				String totalTranscript = "Room Chat<br/>\n"+controller.getChatArea().getTranscriptHtml(target)+"<br/>\nPM Window<br/>\n"+popup.getChatPanel().getTranscriptHtml(target);
		    	Message message = new Message.MessageBuilder(MessageType.MODERATE).setPlayer(target).setComplaintReason(reason).setMute(muteBox != null && muteBox.isSelected()).setBoot(bootBox.isSelected()).setLongBlock(extraLong).setRequestBan(ban).setDetail(totalTranscript).build();
		        controller.sendToNet(message, true);
		        popup.close(false);
			}
			else if(e.getSource().equals(cancelButton))
			{
				popup.showMainCard();
			}
		}
		catch(Exception ex)
		{
			// Any exception from building or sending lands here, and the popup stays open because
			// close comes after the send.
			String errorString = "A problem occurred while trying to boot user";
			popup.appendSystemMessage(errorString);
			controller.reportError(errorString, ex, false);
		}
	}

	@Override
	public final void itemStateChanged(ItemEvent e)
	{
		// Ticking extra long with boot off also ticks boot, and unticking boot clears extra long,
		// so extra long never stays on alone. The nested event from setSelected finds nothing
		// further to change.
		if(e.getSource().equals(extraLongBox) && extraLongBox.isSelected())
			bootBox.setSelected(true);
		
		if(e.getSource().equals(bootBox) && !bootBox.isSelected())
			extraLongBox.setSelected(false);
		
		updateConfirmEnabled();
	}

	@Override
	public final void keyPressed(KeyEvent event) {}

	@Override
	public final void keyReleased(KeyEvent event) 
	{
		// Typing selects other, which clears any preset reason through the button group. Erasing
		// the text leaves other selected, so confirm turns off again.
		if(otherField.getText().length() > 0) otherButton.setSelected(true);
		updateConfirmEnabled();
	}

	@Override
	public final void keyTyped(KeyEvent event) {}

	/**
	 * Enables the confirm button once a reason has been chosen or typed in.
	 */
	private void updateConfirmEnabled()
	{
		boolean doEnableConfirm = false;
		for(JRadioButton reasonButton : reasonButtons)
		{
		    if(reasonButton.isSelected())
		    	doEnableConfirm = true;
		}
		// && binds tighter than ||, so a preset reason is enough on its own, while other also
		// needs text. For example, other selected with an empty field leaves confirm disabled.
		if(doEnableConfirm || otherButton.isSelected() && otherField.getText().length() > 0)
			confirmButton.setEnabled(true);
		else
			confirmButton.setEnabled(false);
	}
}
