/* Page helpers that the portal's beans call through PrimeFaces.executeScript. */

/* jQuery('#id').modal() shows a dialog, .modal('hide') hides it. */
if (!jQuery.fn.modal) {
    jQuery.fn.modal = function (option) {
        if (option === 'hide') {
            this.hide();
        } else {
            this.show();
        }
        return this;
    };
}

/* Buttons marked with the class ssp-button are disabled while an action runs. */
function disableButtons() {
    jQuery('.ssp-button').prop('disabled', true).addClass('ui-state-disabled');
}

function enableButtons() {
    jQuery('.ssp-button').prop('disabled', false).removeClass('ui-state-disabled');
}

/* Enables one button, given its id or the element itself. */
function enableButton(button) {
    var element = (typeof button === 'string') ? jQuery(document.getElementById(button)) : jQuery(button);
    element.prop('disabled', false).removeClass('ui-state-disabled');
}

/* Puts a text into the element the selector names. */
function addTextElement(selector, text) {
    jQuery(selector).text(text);
}

/* Shows the mobile ('mobile') or the desktop ('pc') part of a page, where the page has that part. */
function activeTab(tab) {
    if (jQuery('.ssp-tab-' + tab).length) {
        jQuery('.ssp-tab').hide();
        jQuery('.ssp-tab-' + tab).show();
    }
}
