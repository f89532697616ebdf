// The launch page for app version 2.2.9, as the update server hands it out.
new Vue({
  el: '#root',
  render: function (h) {
    return h('div', { staticClass: 'launch' }, [h('image', { attrs: { src: 'file://assets/ic_launcher.png' } })])
  }
})
